/*
 * Lombok data holder whose all-arguments constructor takes table, name and sum, all as strings.
 */
package com.norvonex.statistics.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class StudJackpotData {
    String table;

    String name;

    String sum;
}
