/*
 * Lombok data holder whose only field is an Integer table number.
 */
package com.norvonex.statistics.model.mystery;

import lombok.Data;

@Data
public class MysteryUpdate {

    Integer table;

}
