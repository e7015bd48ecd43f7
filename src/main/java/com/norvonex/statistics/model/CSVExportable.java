/*
 * Rows CSVHelper writes: the first item's header, then each item's line.
 */
package com.norvonex.statistics.model;

public interface CSVExportable {

    String toCSV();

    String getCSVHeader();
}
