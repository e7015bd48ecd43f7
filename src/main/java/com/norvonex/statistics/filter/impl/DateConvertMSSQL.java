/*
 * Renders date strings as SQL Server CONVERT(DATETIME, ...) expressions for callers that build
 * queries as text.
 */
package com.norvonex.statistics.filter.impl;

import com.norvonex.statistics.filter.DateConvert;

public class DateConvertMSSQL implements DateConvert {

    @Override
    public String toDate(String date) {
        // Appends seconds and milliseconds, so the input is expected to end at hours and minutes.
        return "CONVERT(DATETIME, '" + date + ":00.000')";
    }

    @Override
    public String toDate(String date, boolean onlyDate) {
        // With onlyDate the time is fixed at midnight.
        if (onlyDate) return "CONVERT(DATETIME, '" + date + " 00:00:00.000')";
        else return this.toDate(date);
    }

    @Override
    public String toCustomDate(String date, String formater) {
        return "";
    }


}
