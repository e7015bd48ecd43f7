/*
 * Lombok data holder for one result line: a group label, a start timestamp and content text.
 */
package com.norvonex.statistics.model;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class GameResult {
    String group;

    Timestamp start;

    String content;
}
