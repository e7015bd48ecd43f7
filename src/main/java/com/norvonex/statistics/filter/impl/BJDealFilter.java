/*
 * Holds optional criteria for dealer deal records and renders them as a SQL WHERE clause, with
 * dates converted through the shared PostgreSQL converter. toSQL writes one condition per set
 * field, joined by AND, and strips hyphens from the date fields in place, so toCSVFileName called
 * afterwards shows the stripped dates. Lombok's @Data supplies the getters and setters that fill
 * the fields.
 */
package com.norvonex.statistics.filter.impl;

import com.norvonex.statistics.filter.Filter;

import lombok.Data;

@Data
public class BJDealFilter implements Filter {
    String dateFrom;
    String dateTo;
    Integer dealerId;
    String table;
    String ip;

    @Override
    public String toSQL() {
        // Any set criterion starts a clause; with none the method returns an empty string, so the
        // caller's query gets no WHERE at all.
        if ((this.dateFrom != null && !this.dateFrom.isEmpty())
                || (this.dateTo != null && !this.dateTo.isEmpty())
                || (this.dealerId != null && this.dealerId != 0)
                || (this.table != null && !this.table.isEmpty())
                || (this.ip != null && !this.ip.isEmpty())) {

            StringBuilder filterBuilder = new StringBuilder(" WHERE ");
            // Stays true until the first condition is written, so only the second and later
            // conditions get a leading AND.
            boolean isFirst = true;

            if (this.dateFrom != null && !this.dateFrom.isEmpty()) {
                // Hyphens are removed so the value fits the converter's YYYYMMDD pattern; the
                // field keeps the stripped value after this call.
                this.dateFrom = this.dateFrom.replaceAll("-", "");
                if (!isFirst) {
                    filterBuilder.append(" AND ");
                }
                filterBuilder.append(" S.CREATED_AT >=  " + dateConvert.toDate(this.dateFrom.replace("'", "''")) + " ");
                isFirst = false;
            }

            if (this.dateTo != null && !this.dateTo.isEmpty()) {
                this.dateTo = this.dateTo.replaceAll("-", "");
                if (!isFirst) {
                    filterBuilder.append(" AND ");
                }
                filterBuilder.append(" S.CREATED_AT <=  " + dateConvert.toDate(this.dateTo.replace("'", "''")) + " ");
                isFirst = false;
            }

            // A dealer id of 0 counts as unset, the same as null.
            if (this.dealerId != null && this.dealerId != 0) {
                if (!isFirst) {
                    filterBuilder.append(" AND ");
                }
                filterBuilder.append(" SS.DEALER_ID = " + this.dealerId + " ");
                isFirst = false;
            }

            if (this.table != null && !this.table.isEmpty()) {
                if (!isFirst) {
                    filterBuilder.append(" AND ");
                }
                // Single quotes are doubled so an input like a'b stays inside one SQL string
                // literal as a''b.
                filterBuilder.append(" SS.TABLE = '" + this.table.replace("'", "''") + "' ");
                isFirst = false;
            }

            if (this.ip != null && !this.ip.isEmpty()) {
                if (!isFirst) {
                    filterBuilder.append(" AND ");
                }
                filterBuilder.append(" SS.IP = '" + this.ip.replace("'", "''") + "' ");
                isFirst = false;
            }
            return filterBuilder.toString();
        }
        return "";
    }

    public String toCSVFileName() {
        return "(from " + this.dateFrom + " to " + this.dateTo +
                " @" + (this.table == null ? "ALL TABLES" : this.table) +
                (this.ip == null ? "" : "[" + this.ip + "]") + ")";
    }


}
