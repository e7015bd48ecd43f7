/*
 * One jackpot event for a session, with type, details, sum, four progressive values and an
 * optional confirming dealer, exported as a CSV line whose twelve fields match the header.
 */
package com.norvonex.statistics.model;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class NiuNiuJackpotChanges implements CSVExportable {
    Long id;

    Session session;

    Timestamp createdAt;

    Long eventId;

    String eventType;

    String eventDetails;

    Long eventSum;

    Long rfProgressiveValue;

    Long sfProgressiveValue;

    Long fokProgressiveValue;

    Long unnProgressiveValue;

    Boolean deleted;

    Dealer confirmator;

    @Override
    public String toCSV() {
        // Session and its dealer are read without checks, so both must be set or a
        // NullPointerException is thrown. The last column is empty when the confirmator or its
        // first name is null, e.g. a confirmator with a null first name yields a blank field.
        return createdAt + "," + session.getTable() + "," + session.getIp() + ","
                + session.getDealer().getFirstName() + " " + session.getDealer().getLastName() + ","
                + eventType + "," + eventDetails + "," + eventSum + ","
                + rfProgressiveValue + "," + sfProgressiveValue + "," + fokProgressiveValue + "," + unnProgressiveValue + ","
                + (confirmator == null || confirmator.getFirstName() == null ? "" : confirmator.getFirstName() + " " + confirmator.getLastName());
    }

    @Override
    public String getCSVHeader() {
        return "DATE,TABLE,IP,DEALER,EVENT,DETAILS,SUM,RF PROGRESSIVE,SF PROGRESSIVE,FOK PROGRESSIVE,UNN PROGRESSIVE,CONFIRMED BY";
    }
}
