/*
 * Lombok data record of one jackpot event, holding its time, type, sum, the three tier values and
 * the win details.
 */
package com.norvonex.statistics.model.mystery;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class MysteryChanges {

    Long id;

    Timestamp createdAt;

    String eventType;

    Long eventSum;

    String eventDetails;

    Long minorValue;
    Long mediumValue;
    Long majorValue;

    Integer tableNumber;

    Integer winBox;

    String winType;

    Long winSum;

    Integer betCount;

    Boolean deleted;

}
