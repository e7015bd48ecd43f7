/*
 * Wraps date strings in PostgreSQL TO_TIMESTAMP calls; both toDate forms route through
 * toCustomDate with a fixed pattern.
 */
package com.norvonex.statistics.filter.impl;

import com.norvonex.statistics.filter.DateConvert;

public class DateConvertPostgreSQL implements DateConvert {

    @Override
    public String toDate(String date) {
        // Input is expected as YYYYMMDD HH24:MI, which is why the filters strip hyphens first.
        return this.toCustomDate(date, "YYYYMMDD HH24:MI");
    }

    @Override
    public String toDate(String date, boolean onlyDate) {
        if (onlyDate) return this.toCustomDate(date, "YYYYMMDD");
        else return this.toDate(date);
    }

    @Override
    public String toCustomDate(String date, String formater) {
        // Neither value is escaped here; the filters double quotes before calling.
        return "TO_TIMESTAMP('" + date + "', '" + formater + "')";
    }

}
