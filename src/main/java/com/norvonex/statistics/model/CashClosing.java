/*
 * Record tied to one Session, holding eighteen Integer fields ending in start and a matching
 * eighteen ending in end, plus refCnt and a creation timestamp; Lombok supplies the accessors.
 */
package com.norvonex.statistics.model;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class CashClosing {
    Long id;

    Session session;

    Integer c50start;
    Integer c100start;
    Integer c200start;
    Integer c250start;
    Integer c500start;
    Integer c1000start;
    Integer c2000start;
    Integer c2500start;
    Integer c5000start;
    Integer c10000start;
    Integer c20000start;
    Integer c40000start;
    Integer c50000start;
    Integer c100000start;
    Integer c200000start;
    Integer c500000start;
    Integer cng200start;
    Integer cng500start;

    /**
     * Same eighteen prefixes in the same order as the start fields above.
     */
    Integer c50end;
    Integer c100end;
    Integer c200end;
    Integer c250end;
    Integer c500end;
    Integer c1000end;
    Integer c2000end;
    Integer c2500end;
    Integer c5000end;
    Integer c10000end;
    Integer c20000end;
    Integer c40000end;
    Integer c50000end;
    Integer c100000end;
    Integer c200000end;
    Integer c500000end;
    Integer cng200end;
    Integer cng500end;

    Integer refCnt;

    Timestamp createdAt;
}
