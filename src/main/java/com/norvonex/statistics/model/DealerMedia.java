/*
 * Per-dealer statistics row with counts of working days, periods and games for roulette, BF, BJ
 * and stud, turned into one CSV line by toCSV whose fifteen columns follow the order of
 * getCSVHeader. Each media getter divides a game count by the periods of its game type, and toCSV
 * writes missing counts as 0 and a missing name as an empty string.
 */
package com.norvonex.statistics.model;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lombok.Data;

@Data
public class DealerMedia implements CSVExportable {
    public Long dealerId;
    
    public String dealerFullName;
    
    public Integer workingDaysCount;
    
    public Integer periodsCount;
    
    public Integer rPeriodsCount;
    
    public Integer bfPeriodsCount;
    
    public Integer bjPeriodsCount;
    
    public Integer studPeriodsCount;
    
    public Integer spinsCount;

    public Integer diceCount;
    
    public Integer bjdealCount;

    public Integer studdealCount;

    /**
     * Spins per roulette period, to two decimals inside single quotes; a null or zero count on
     * either side gives "0", which also avoids dividing by zero. Example: 25 spins over 4 periods
     * gives '6.25'. Locale.ROOT keeps a dot as the decimal mark, so no comma splits the CSV field.
     */
    String getRouletteMedia () {
        if (rPeriodsCount == null || rPeriodsCount == 0) return "0";
        if (spinsCount == null || spinsCount == 0) return "0";

        return String.format (Locale.ROOT, "'%.2f'", spinsCount * 1d / rPeriodsCount);
    }

    /**
     * Same rule as roulette, for dice over BF periods: 7 over 2 gives '3.50'.
     */
    String getDiceMedia () {
        if (bfPeriodsCount == null || bfPeriodsCount == 0) return "0";
        if (diceCount == null || diceCount == 0) return "0";

        return String.format (Locale.ROOT, "'%.2f'", diceCount * 1d / bfPeriodsCount);
    }

    String getBJDealMedia () {
        if (bjPeriodsCount == null || bjPeriodsCount == 0) return "0";
        if (bjdealCount == null || bjdealCount == 0) return "0";

        return String.format (Locale.ROOT, "'%.2f'", bjdealCount * 1d / bjPeriodsCount);
    }

    String getStudDealMedia () {
        if (studPeriodsCount == null || studPeriodsCount == 0) return "0";
        if (studdealCount == null || studdealCount == 0) return "0";

        return String.format (Locale.ROOT, "'%.2f'", studdealCount * 1d / studPeriodsCount);
    }

    /**
     * All games of every type divided by the overall periods count: 10 spins, 5 dice and null
     * deals over 6 periods give 15 / 6 = '2.50'.
     */
    String getMedia () {

        if (periodsCount == null || periodsCount == 0) return "0";
        int totalGames = getTotalGames ();
        if (totalGames == 0) return "0";
        
        return String.format (Locale.ROOT, "'%.2f'",  totalGames * 1d / periodsCount);

    }

    /**
     * Null counts add nothing, so the sum is 0 when all four are null.
     */
    private int getTotalGames () {
        int totalGames = 0;
        if (spinsCount != null) totalGames += spinsCount ;
        if (diceCount != null) totalGames += diceCount ;
        if (bjdealCount != null) totalGames += bjdealCount ;
        if (studdealCount != null) totalGames += studdealCount ;
        return totalGames;
    }

    @Override
    public String toCSV () {

        // Column order here must stay in step with the header list below.
        return String.valueOf( dealerFullName == null ? "" : dealerFullName ) + "," + 
            String.valueOf( workingDaysCount == null ? 0 : workingDaysCount) + "," + 
            String.valueOf( periodsCount == null ? 0 : periodsCount) + "," +
            String.valueOf( rPeriodsCount == null ? 0 : rPeriodsCount) + "," + 
            String.valueOf( spinsCount == null ? 0 : spinsCount) + "," +
            getRouletteMedia () + "," +  
            String.valueOf( bfPeriodsCount == null ? 0 : bfPeriodsCount) + "," + 
            String.valueOf( diceCount == null ? 0 : diceCount) + "," +
            getDiceMedia () + "," +  
            String.valueOf( bjPeriodsCount == null ? 0 : bjPeriodsCount) + "," + 
            String.valueOf( bjdealCount == null ? 0 : bjdealCount) + "," +
            getBJDealMedia () + "," +  
            String.valueOf( studPeriodsCount == null ? 0 : studPeriodsCount) + "," + 
            String.valueOf( studdealCount == null ? 0 : studdealCount) + "," +
            getStudDealMedia () ;

    }

    @Override
    public String getCSVHeader () {
        List<String> headers = Arrays.asList ("DEALER", "WORKING DAYS", "PERIODS",
            "ROULETTE PERIODS", "ROULETTE SPINS", "ROULETTE MEDIA",
            "BF PERIODS", "BF GOLPES", "BF MEDIA",
            "BJ PERIODS", "BJ GOLPES", "BJ MEDIA",
            "STUD PERIODS", "STUD GOLPES", "STUD MEDIA"
        );
        return String.join (",", headers);
    }
    
}
