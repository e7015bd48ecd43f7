/*
 * Lombok data holder pairing an event type with its total sum, kept as a string.
 */
package com.norvonex.statistics.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class StudTotal {
    String eventType;

    String totalSum;
}
