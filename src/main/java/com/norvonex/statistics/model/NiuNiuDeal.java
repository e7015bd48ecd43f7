/*
 * Lombok data holder for one Niu Niu deal: session, time, bonus bet count and deleted flag.
 */
package com.norvonex.statistics.model;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class NiuNiuDeal {
    Long id;

    Session session;

    Timestamp createdAt;

    Integer bonusBetCount;

    Boolean deleted;
}
