/*
 * Per-hand payout tally whose count and sum start at zero, so a new tally can be added to at once.
 */
package com.norvonex.statistics.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class StudPayoutStat {
    String hand;

    Integer total = 0;

    Long totalSum = 0L;

    /**
     * Sets only the hand; total and totalSum keep their zero start.
     */
    public StudPayoutStat(String hand) {
        this.hand = hand;
    }
}
