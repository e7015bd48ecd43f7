package com.norvonex.statistics.filter.impl;

/**
 * Stud deals, payouts and jackpot changes are filtered like Black Jack deals:
 * their rows are aliased S and joined with SESSION SS.
 */
public class StudDealFilter extends BJDealFilter {
}
