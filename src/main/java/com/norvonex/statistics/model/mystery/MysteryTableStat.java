/*
 * Lombok @Data holder for one table's game count, in/out totals and minor, medium and major
 * counts.
 */
package com.norvonex.statistics.model.mystery;

import lombok.Data;

@Data
public class MysteryTableStat {
	Integer tableNumber;
	Integer gameCount;
	Long totalIn;
	Long totalOut;
	Long totalInOut;

	Integer minorCount;
	Integer mediumCount;
	Integer majorCount;
}
