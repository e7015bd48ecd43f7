/*
 * Tracks one table's active flag and which boxes hold bets; the TreeSet keeps box numbers sorted
 * and unique, and resetBets empties it.
 */
package com.norvonex.statistics.model.mystery;

import java.util.Set;
import java.util.TreeSet;

import lombok.Data;

@Data
public class TableState {

    final int table;

    boolean active;

    Set<Integer> bets = new TreeSet<>();

    public boolean hasBetOnBox(int box) { return bets.contains(box); }

    public void setBetOnBox(Integer box) { bets.add(box); }

    public void resetBets() { bets.clear(); }

}
