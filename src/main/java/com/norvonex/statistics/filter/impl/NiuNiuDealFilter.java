package com.norvonex.statistics.filter.impl;

/**
 * Niu Niu rows are aliased S like Black Jack deals, but DAO puts the filter after
 * "WHERE S.DELETED = FALSE", so its conditions start with AND.
 */
public class NiuNiuDealFilter extends BJDealFilter {

    @Override
    public String toSQL() {
        return super.toSQL().replaceFirst("^ WHERE ", " AND ");
    }
}
