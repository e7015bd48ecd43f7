/*
 * Holds one denomination row of a cash closing: its face value, its start and end counts, and the
 * amounts derived from them. The four-argument constructor replaces null counts with zero and
 * computes each sum as count times face value, taking the difference as end minus start; the
 * three-argument form passes an empty alias. The setters change fields one by one and never
 * recompute the derived values, so the fields only agree with each other after construction.
 */
package com.norvonex.statistics.model;

public class CashClosingReportItem {
	/**
	 * Face value that multiplies each count into an amount.
	 */
	Integer value;
	Integer startCnt;
	Integer startSum;
	Integer endCnt;
	Integer endSum;
	/**
	 * End count minus start count, so it is negative when fewer pieces remain at the end.
	 */
	Integer diffCnt;
	Integer diffSum;
	/**
	 * Label that separates rows sharing a face value; it is empty from the three-argument
	 * constructor and null only through the default constructor or setAlias.
	 */
	String alias;

	/**
	 * Leaves every field null.
	 */
	public CashClosingReportItem() {
	}

	public CashClosingReportItem(Integer value, Integer startCnt, Integer endCnt, String alias) {
		// A missing count is treated as zero so the multiplications below have a number to work
		// with.
		if (startCnt == null) {
			startCnt = 0;
		}
		if (endCnt == null) {
			endCnt = 0;
		}
		this.value = value;
		this.startCnt = startCnt;
		// Example: value 500, startCnt 3 and endCnt 5 give startSum 1500, endSum 2500, diffCnt 2
		// and diffSum 1000.
		this.startSum = startCnt * value;
		this.endCnt = endCnt;
		this.endSum = endCnt * value;
		// diffCnt has to be set before diffSum, which multiplies it by the face value.
		this.diffCnt = endCnt - startCnt;
		this.diffSum = diffCnt * value;
		this.alias = alias;
	}

	public CashClosingReportItem(Integer value, Integer startCnt, Integer endCnt) {
		this(value, startCnt, endCnt, "");
	}

	public Integer getValue() {
		return value;
	}

	public Integer getStartCnt() {
		return startCnt;
	}

	public Integer getStartSum() {
		return startSum;
	}

	public Integer getEndCnt() {
		return endCnt;
	}

	public Integer getEndSum() {
		return endSum;
	}

	public Integer getDiffCnt() {
		return diffCnt;
	}

	public Integer getDiffSum() {
		return diffSum;
	}

	public String getAlias() {
		return alias;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public void setStartCnt(Integer startCnt) {
		this.startCnt = startCnt;
	}

	public void setStartSum(Integer startSum) {
		this.startSum = startSum;
	}

	public void setEndCnt(Integer endCnt) {
		this.endCnt = endCnt;
	}

	public void setEndSum(Integer endSum) {
		this.endSum = endSum;
	}

	public void setDiffCnt(Integer diffCnt) {
		this.diffCnt = diffCnt;
	}

	public void setDiffSum(Integer diffSum) {
		this.diffSum = diffSum;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Equal only when all eight fields match, derived sums included, with null matching only null;
	 * the other object's canEqual is checked for symmetry with subclasses.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof CashClosingReportItem))
			return false;
		final CashClosingReportItem other = (CashClosingReportItem) o;
		if (!other.canEqual(this))
			return false;
		final Object this$value = this.getValue();
		final Object other$value = other.getValue();
		if (this$value == null ? other$value != null : !this$value.equals(other$value))
			return false;
		final Object this$startCnt = this.getStartCnt();
		final Object other$startCnt = other.getStartCnt();
		if (this$startCnt == null ? other$startCnt != null : !this$startCnt.equals(other$startCnt))
			return false;
		final Object this$startSum = this.getStartSum();
		final Object other$startSum = other.getStartSum();
		if (this$startSum == null ? other$startSum != null : !this$startSum.equals(other$startSum))
			return false;
		final Object this$endCnt = this.getEndCnt();
		final Object other$endCnt = other.getEndCnt();
		if (this$endCnt == null ? other$endCnt != null : !this$endCnt.equals(other$endCnt))
			return false;
		final Object this$endSum = this.getEndSum();
		final Object other$endSum = other.getEndSum();
		if (this$endSum == null ? other$endSum != null : !this$endSum.equals(other$endSum))
			return false;
		final Object this$diffCnt = this.getDiffCnt();
		final Object other$diffCnt = other.getDiffCnt();
		if (this$diffCnt == null ? other$diffCnt != null : !this$diffCnt.equals(other$diffCnt))
			return false;
		final Object this$diffSum = this.getDiffSum();
		final Object other$diffSum = other.getDiffSum();
		if (this$diffSum == null ? other$diffSum != null : !this$diffSum.equals(other$diffSum))
			return false;
		final Object this$alias = this.getAlias();
		final Object other$alias = other.getAlias();
		if (this$alias == null ? other$alias != null : !this$alias.equals(other$alias))
			return false;
		return true;
	}

	/**
	 * A subclass that adds state can override this to refuse equality with plain items.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof CashClosingReportItem;
	}

	/**
	 * Combines the fields in the same order as equals, multiplying by 59 each step and adding 43
	 * for a null field.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $value = this.getValue();
		result = result * PRIME + ($value == null ? 43 : $value.hashCode());
		final Object $startCnt = this.getStartCnt();
		result = result * PRIME + ($startCnt == null ? 43 : $startCnt.hashCode());
		final Object $startSum = this.getStartSum();
		result = result * PRIME + ($startSum == null ? 43 : $startSum.hashCode());
		final Object $endCnt = this.getEndCnt();
		result = result * PRIME + ($endCnt == null ? 43 : $endCnt.hashCode());
		final Object $endSum = this.getEndSum();
		result = result * PRIME + ($endSum == null ? 43 : $endSum.hashCode());
		final Object $diffCnt = this.getDiffCnt();
		result = result * PRIME + ($diffCnt == null ? 43 : $diffCnt.hashCode());
		final Object $diffSum = this.getDiffSum();
		result = result * PRIME + ($diffSum == null ? 43 : $diffSum.hashCode());
		final Object $alias = this.getAlias();
		result = result * PRIME + ($alias == null ? 43 : $alias.hashCode());
		return result;
	}

	/**
	 * Prints every field in declaration order, inside the report's toString output for data.
	 */
	public String toString() {
		return "CashClosingReportItem(value=" + this.getValue() + ", startCnt=" + this.getStartCnt() + ", startSum="
				+ this.getStartSum() + ", endCnt=" + this.getEndCnt() + ", endSum=" + this.getEndSum() + ", diffCnt="
				+ this.getDiffCnt() + ", diffSum=" + this.getDiffSum() + ", alias=" + this.getAlias() + ")";
	}
}
