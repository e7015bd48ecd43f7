/*
 * Lombok data holder for one stud deal: session, creation time and bonus bet count.
 */
package com.norvonex.statistics.model;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class StudDeal {
    Long id;

    Session session;

    Timestamp createdAt;

    Integer bonusBetCount;
}
