/*
 * CSV row counting a result within a terno. toCSV writes terno, result, count and total in header
 * order, and null fields print as null.
 */
package com.norvonex.statistics.model;

import lombok.Data;

@Data
public class DiceSeries implements CSVExportable {
    String terno;

    String result;

    Integer count;

    Integer total;

    @Override
    public String toCSV() {
        return terno + "," + result + "," + count + "," + total;
    }

    @Override
    public String getCSVHeader() {
        return "TERNO,RESULT,COUNT,TOTAL";
    }
}
