/*
 * Lombok data holder for one Niu Niu payout: session, time, name, sum, confirming Dealer and
 * deleted flag.
 */
package com.norvonex.statistics.model;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class NiuNiuPayout {
    Long id;

    Session session;

    Timestamp createdAt;

    String name;

    Long sum;

    Dealer confirmedBy;

    Boolean deleted;
}
