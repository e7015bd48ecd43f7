/*
 * Keeps one TableState per table in a list, where table number n sits at index n - 1, and forwards
 * each query or update to that entry. Every method checks the list, its size and the entry first.
 * When there is no such table, queries return false and updates do nothing.
 */
package com.norvonex.statistics.model.mystery;

import java.util.Arrays;
import java.util.List;

public class TableStates {
	private List<TableState> tableStates;


	public TableStates(List<TableState> tableStates) {
		this.tableStates = tableStates;
	}

	public TableStates() {
		// Arrays.asList gives a fixed-size list, so entries can be changed in place but tables
		// cannot be added or removed; entry i holds table i + 1.
		this.tableStates= Arrays.asList(
				new TableState(1),
				new TableState(2),
				new TableState(3),
				new TableState(4),
				new TableState(5),
				new TableState(6),
				new TableState(7),
				new TableState(8),
				new TableState(9),
				new TableState(10));
	}

	public boolean isActive(int tableNumber) {
		// Example: table 3 reads index 2, while table 11 gives index 10, which is not below the
		// default size of 10, so the answer is false.
		int tableIndex= tableNumber - 1;
		if (tableStates != null && !tableStates.isEmpty()  && tableIndex < tableStates.size() && tableStates.get(tableIndex) != null) {
			return tableStates.get(tableIndex).isActive();
		} else {
			return false;
		}
	}

	/**
	 * Answers false for an unknown table rather than delegating, so a missing table looks like a
	 * box with no bet.
	 */
	public boolean hasBetOnBox(int tableNumber, int boxNumber) {
		int tableIndex= tableNumber - 1;
		if (tableStates != null && !tableStates.isEmpty() && tableIndex < tableStates.size() && tableStates.get(tableIndex) != null) {
			return tableStates.get(tableIndex).hasBetOnBox(boxNumber);
		} else {
			return false;
		}
	}

	public void setActive(Integer tableNumber, Boolean active) {
		int tableIndex= tableNumber - 1;
		if (tableStates != null && !tableStates.isEmpty() && tableIndex < tableStates.size() && tableStates.get(tableIndex) != null) {
			tableStates.get(tableIndex).setActive(active);
		}
	}

	/**
	 * The guarded statement has no braces, so only the delegation call depends on the check.
	 */
	public void setBet(Integer tableNumber, Integer box) {
		int tableIndex= tableNumber - 1;
		if (tableStates != null && !tableStates.isEmpty() && tableIndex < tableStates.size() && tableStates.get(tableIndex) != null)
		tableStates.get(tableIndex).setBetOnBox(box);
	}

	public void resetBets(Integer tableNumber) {
		int tableIndex= tableNumber - 1;
		if (tableStates != null && !tableStates.isEmpty() && tableIndex < tableStates.size() && tableStates.get(tableIndex) != null)
			tableStates.get(tableIndex).resetBets();
	}
}
