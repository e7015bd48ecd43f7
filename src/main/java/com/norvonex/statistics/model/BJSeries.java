/*
 * Per-table CSV row of series counts. toCSV writes fields in the same order as getCSVHeader's
 * columns, and any null count prints as the text null.
 */
package com.norvonex.statistics.model;

import lombok.Data;

@Data
public class BJSeries implements CSVExportable {
    String table;

    Integer total;

    Integer push;

    Integer gj;

    Integer sj;

    Integer bj;

    Integer bust;

    Integer high;

    Integer low;

    @Override
    public String toCSV() {
        return table + "," + total + "," + push + "," + gj + "," + sj + "," + bj + "," + bust + "," + high + "," + low;
    }

    @Override
    public String getCSVHeader() {
        return "TABLE,TOTAL,PUSH,GJ,SJ,BJ,BUST,HIGH,LOW";
    }
}
