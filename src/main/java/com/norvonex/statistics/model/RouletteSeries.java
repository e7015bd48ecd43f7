/*
 * Per-table CSV row with a total and big series, small series and orphans counts; toCSV follows
 * the header's column order.
 */
package com.norvonex.statistics.model;

import lombok.Data;

@Data
public class RouletteSeries implements CSVExportable {
    String table;

    Integer total;

    Integer bigSeries;

    Integer smallSeries;

    Integer orphans;

    @Override
    public String toCSV() {
        return table + "," + total + "," + bigSeries + "," + smallSeries + "," + orphans;
    }

    @Override
    public String getCSVHeader() {
        return "TABLE,TOTAL,BIG SERIES,SMALL SERIES,ORPHANS";
    }
}
