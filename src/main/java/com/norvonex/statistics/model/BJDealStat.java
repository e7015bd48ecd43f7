/*
 * Counter row for one bet: total starts at zero, percent stays null until set.
 */
package com.norvonex.statistics.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class BJDealStat {
    String bet;

    Integer total = 0;

    Double percent;

    public BJDealStat(String bet) {
        this.bet = bet;
    }
}
