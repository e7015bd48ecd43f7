/*
 * Lombok data holder for jackpot configuration, where every field starts with a default value that
 * its generated setter can replace.
 */
package com.norvonex.statistics.model.mystery;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class MysterySettings {

    Long id;

    Timestamp createdAt;

    private Long initialMinorJackpot = 1000L;

    private Long initialMediumJackpot = 20000L;

    private Long initialMajorJackpot = 100000L;

    private Integer minorInc = 1;

    private Integer mediumInc = 5;

    private Integer majorInc = 10;

    private Integer minorAppearance = 3000;

    private Integer mediumAppearance = 10000;

    private Integer majorAppearance = 50000;

    private Integer bet = 100;

    private String currency = "CFA";

    private Integer winningMessageDelay = 60;

    /**
     * Template text with a newline between lines and the placeholders %BOX%, %TABLE% and %SUM%.
     */
    private String winningMessage = "THE WINNER IS\nBOX %BOX% AT TABLE %TABLE%\n%SUM%";
}
