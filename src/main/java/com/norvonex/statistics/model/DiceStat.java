/*
 * Counter row for one bet with separate t1, t2 and t3 counts and a total, all starting at zero.
 */
package com.norvonex.statistics.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DiceStat {
    String bet;

    Integer t1 = 0;

    Integer t2 = 0;

    Integer t3 = 0;

    Integer total = 0;

    Double percent;

    public DiceStat(String bet) {
        this.bet = bet;
    }
}
