/*
 * Per-hand tally: a count and a Long sum, both starting at zero.
 */
package com.norvonex.statistics.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class NiuNiuPayoutStat {
    String hand;

    Integer total = 0;

    Long totalSum = 0L;

    public NiuNiuPayoutStat(String hand) {
        this.hand = hand;
    }
}
