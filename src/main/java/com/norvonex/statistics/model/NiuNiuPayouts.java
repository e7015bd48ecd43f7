/*
 * Lombok data holder for a Niu Niu payout request: session, jackpot names and confirming Dealer.
 */
package com.norvonex.statistics.model;

import java.util.List;

import lombok.Data;

@Data
public class NiuNiuPayouts {
    Session session;

    List<String> jackpots;

    Dealer confirmator;
}
