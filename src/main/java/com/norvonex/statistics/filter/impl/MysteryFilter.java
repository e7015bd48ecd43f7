/*
 * Builds a SQL WHERE clause on the SS alias from optional creation-date bounds and a table number,
 * each set criterion adding one AND-joined condition. Dates go through the shared PostgreSQL
 * converter after toSQL strips their hyphens in place, so toCSVFileName reflects the stripped
 * values if called afterwards.
 */
package com.norvonex.statistics.filter.impl;

import com.norvonex.statistics.filter.Filter;

import lombok.Data;

@Data
public class MysteryFilter implements Filter {
    String dateFrom;
    String dateTo;
    String table;

    @Override
    public String toSQL() {
        // No parentheses are needed because && binds tighter than ||, so each null-and-empty check
        // pairs up before the ORs.
        if (dateFrom != null && !dateFrom.isEmpty()
                || dateTo != null && !dateTo.isEmpty()
                || table != null && !table.isEmpty()) {

            StringBuilder filterBuilder = new StringBuilder(" WHERE ");
            // Keeps AND from preceding the first condition written.
            boolean isFirst = true;

            if (dateFrom != null && !dateFrom.isEmpty()) {
                // The stored field loses its hyphens here to fit the YYYYMMDD HH24:MI pattern.
                dateFrom = dateFrom.replaceAll("-", "");
                if (!isFirst) {
                    filterBuilder.append(" AND ");
                }
                filterBuilder.append(" SS.CREATED_AT >=  " + dateConvert.toDate(dateFrom.replace("'", "''")) + " ");
                isFirst = false;
            }

            if (dateTo != null && !dateTo.isEmpty()) {
                dateTo = dateTo.replaceAll("-", "");
                if (!isFirst) {
                    filterBuilder.append(" AND ");
                }
                filterBuilder.append(" SS.CREATED_AT <=  " + dateConvert.toDate(dateTo.replace("'", "''")) + " ");
                isFirst = false;
            }

            if (table != null && !table.isEmpty()) {
                if (!isFirst) {
                    filterBuilder.append(" AND ");
                }
                // The table filter uses TABLE_NUMBER, compared as a quoted string with quotes
                // doubled.
                filterBuilder.append(" SS.TABLE_NUMBER = '" + table.replace("'", "''") + "' ");
                isFirst = false;
            }
            return filterBuilder.toString();
        }
        return "";
    }

    /**
     * A null table shows ALL TABLES and null dates print as null.
     */
    public String toCSVFileName() {
        return "(from " + dateFrom + " to " + dateTo +
                " @" + (table == null ? "ALL TABLES" : table) +
                ")";
    }

}
