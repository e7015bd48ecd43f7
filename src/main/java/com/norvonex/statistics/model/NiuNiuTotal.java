/*
 * Pairs an event type with its total sum, held as a String.
 */
package com.norvonex.statistics.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class NiuNiuTotal {
    String eventType;

    String totalSum;
}
