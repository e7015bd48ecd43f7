package com.norvonex.statistics.util;

import com.norvonex.statistics.model.CSVExportable;

import java.util.List;

public class CSVHelper<T extends CSVExportable> {

    // header line, then one line per item; empty when there are no items
    public String getCSV(List<T> items) {
        StringBuilder csv = new StringBuilder();
        if (!items.isEmpty()) {
            csv.append(items.get(0).getCSVHeader()).append("\n");
        }
        for (T item : items) {
            csv.append(item.toCSV()).append("\n");
        }
        return csv.toString();
    }
}
