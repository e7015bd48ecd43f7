/*
 * Lombok data holder for one dealer session: Dealer, table, IP, game type, login and logout times,
 * and a notClosed flag.
 */
package com.norvonex.statistics.model;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class Session {
    Long id;

    Dealer dealer;

    String table;

    String ip;

    String type;

    Timestamp loginAt;

    Timestamp logoutAt;

    Boolean notClosed;
}
