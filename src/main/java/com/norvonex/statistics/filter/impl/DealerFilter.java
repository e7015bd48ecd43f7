/*
 * Turns a name into a case-insensitive substring match on first name, a space and last name, or an
 * empty string when no name is set.
 */
package com.norvonex.statistics.filter.impl;

import com.norvonex.statistics.filter.Filter;

import lombok.Data;

@Data
public class DealerFilter implements Filter {
    String name;

    @Override
    public String toSQL() {
        if (this.name != null && !this.name.isEmpty()) {
            return " WHERE UPPER(CONCAT(FIRSTNAME, ' ', LASTNAME)) LIKE UPPER('%" + this.name.replace("'", "''") + "%') ";
        }
        return "";
    }
}
