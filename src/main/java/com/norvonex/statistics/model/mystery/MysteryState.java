/*
 * Mutable holder for the three jackpot strings, a winning message and per-table state, which the
 * helper methods delegate to.
 */
package com.norvonex.statistics.model.mystery;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MysteryState {

    String major;

    String medium;

    String minor;

    /**
     * Created with the object, so the delegating methods work without first calling
     * setTableStates.
     */
    TableStates tableStates = new TableStates();

    public void setActive(Integer table) { tableStates.setActive(table, true); };

    public void setInactive(Integer table) { tableStates.setActive(table, false); };

    public void setBet(Integer table, Integer box) { tableStates.setBet(table, box); }

    public void resetBets(Integer table) { tableStates.resetBets(table); }

    String winningMessage;
}
