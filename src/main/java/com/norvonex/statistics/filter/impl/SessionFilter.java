package com.norvonex.statistics.filter.impl;

/**
 * Sessions are filtered by their login time, table and IP, as the dealer media report does.
 */
public class SessionFilter extends DealerMediaFilter {
}
