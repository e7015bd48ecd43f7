/*
 * Contract for rendering date strings as SQL timestamp expressions for one database dialect.
 */
package com.norvonex.statistics.filter;

public interface DateConvert {
    String toDate(String date);

    String toDate(String date, boolean onlyDate);

    String toCustomDate(String date, String formater);

}
