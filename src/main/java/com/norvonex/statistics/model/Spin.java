/*
 * One spin within a session: integer result, wheel and creation time.
 */
package com.norvonex.statistics.model;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class Spin {
    Long id;

    Session session;

    Timestamp createdAt;

    Integer result;

    String wheel;
}
