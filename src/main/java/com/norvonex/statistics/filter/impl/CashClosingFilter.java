/*
 * Builds the WHERE clause for cash-closing queries from an optional session day and table, both
 * tested against columns of the table aliased SS. Each value has its single quotes doubled before
 * being spliced in, and an empty string comes back when neither is set.
 */
package com.norvonex.statistics.filter.impl;

import com.norvonex.statistics.filter.Filter;

import lombok.Data;

@Data
public class CashClosingFilter implements Filter {
    // yyyyMMdd, the day the session began
    String date;
    String table;

    @Override
    public String toSQL() {
        if ((this.date != null && !this.date.isEmpty())
                || (this.table != null && !this.table.isEmpty())) {

            StringBuilder filterBuilder = new StringBuilder(" WHERE ");
            boolean isFirst = true;

            if (this.date != null && !this.date.isEmpty()) {
                String day = dateConvert.toDate(this.date.replace("'", "''"), true);
                // The range is half-open, so a login exactly at the next midnight counts toward
                // the following day.
                filterBuilder.append(" SS.LOGIN_AT >= " + day + " AND SS.LOGIN_AT < " + day + " + INTERVAL '1 day' ");
                isFirst = false;
            }

            if (this.table != null && !this.table.isEmpty()) {
                // With both values set, the date condition came first, so AND joins them.
                if (!isFirst) {
                    filterBuilder.append(" AND ");
                }
                filterBuilder.append(" SS.TABLE = '" + this.table.replace("'", "''") + "' ");
            }
            return filterBuilder.toString();
        }
        return "";
    }
}
