/*
 * Lombok data holder pairing a table number with a box number.
 */
package com.norvonex.statistics.model.mystery;

import lombok.Data;

@Data
public class MysteryBet {

    Integer table;
    Integer box;

}
