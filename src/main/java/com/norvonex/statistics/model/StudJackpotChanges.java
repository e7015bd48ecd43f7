/*
 * One jackpot event for a session with type, sum, two progressive values and an optional
 * confirming dealer, written as one CSV line matching its nine-column header.
 */
package com.norvonex.statistics.model;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class StudJackpotChanges implements CSVExportable {
    Long id;

    Session session;

    Timestamp createdAt;

    Long eventId;

    String eventType;

    Long eventSum;

    Long rfProgressiveValue;

    Long sfProgressiveValue;

    Dealer confirmator;

    @Override
    public String toCSV() {
        // Needs session and its dealer set; the confirmator column is empty unless a confirmator
        // with a first name is present.
        return createdAt + "," + session.getTable() + "," + session.getIp() + ","
                + session.getDealer().getFirstName() + " " + session.getDealer().getLastName() + ","
                + eventType + "," + eventSum + "," + rfProgressiveValue + "," + sfProgressiveValue + ","
                + (confirmator == null || confirmator.getFirstName() == null ? "" : confirmator.getFirstName() + " " + confirmator.getLastName());
    }

    @Override
    public String getCSVHeader() {
        return "DATE,TABLE,IP,DEALER,EVENT,SUM,RF PROGRESSIVE,SF PROGRESSIVE,CONFIRMED BY";
    }
}
