/*
 * One dice outcome within a session, with result and terno strings.
 */
package com.norvonex.statistics.model;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class Dice {
    Long id;

    Session session;

    Timestamp createdAt;

    String result;

    String terno;
}
