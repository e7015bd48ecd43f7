package com.norvonex.statistics.filter.impl;

import lombok.Getter;
import lombok.Setter;

/**
 * Spins are aliased S like Black Jack deals and can also be filtered by wheel.
 */
@Getter
@Setter
public class SpinFilter extends BJDealFilter {
    String wheel;

    @Override
    public String toSQL() {
        String sql = super.toSQL();
        if (this.wheel == null || this.wheel.isEmpty()) {
            return sql;
        }
        return (sql.isEmpty() ? " WHERE " : sql + " AND ") + " S.WHEEL = '" + this.wheel.replace("'", "''") + "' ";
    }
}
