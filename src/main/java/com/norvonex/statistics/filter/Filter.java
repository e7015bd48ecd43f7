/*
 * SQL filters share one PostgreSQL date converter, a constant every implementation uses.
 */
package com.norvonex.statistics.filter;

import com.norvonex.statistics.filter.impl.DateConvertPostgreSQL;

public interface Filter {

    DateConvert dateConvert = new DateConvertPostgreSQL();

    String toSQL();
}
