/*
 * Lombok data holder naming one table and a list of its boxes.
 */
package com.norvonex.statistics.model.mystery;

import java.util.List;

import lombok.Data;

@Data
public class MysteryConfirmation {

    Integer table;

    List<Integer> boxes;

}
