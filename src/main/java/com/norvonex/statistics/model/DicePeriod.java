/*
 * A dice period exported as a five-column CSV row whose order matches getCSVHeader.
 */
package com.norvonex.statistics.model;

import java.util.Arrays;
import java.util.List;

import lombok.Data;

@Data
public class DicePeriod implements CSVExportable {
    String period;

    String terno;

    Integer p;

    Integer a;

    Integer g;

    @Override
    public String toCSV () {

        // Null P, A or G counts are written as 0, while period and terno go in as they are, so a
        // null one prints as null.
        return period + "," + 
            terno + "," + 
            (p == null ? "0" : String.valueOf (p)) + "," +
            (a == null ? "0" : String.valueOf (a)) + "," +
            (g == null ? "0" : String.valueOf (g)) ;
    }

    @Override
    public String getCSVHeader () {

        List<String> headers = Arrays.asList ("PERIOD", "TERNO", "P", "A", "G");
        return String.join (",", headers);
    }
    
    
}
