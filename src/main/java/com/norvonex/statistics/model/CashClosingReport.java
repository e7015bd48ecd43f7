/*
 * Builds a reconciliation report for one cash closing from its per-denomination start and end
 * counts. The constructor expands the closing into a fixed list of report items, sums their start,
 * end and difference amounts, and then derives the reference amounts from the closing's reference
 * count. A header string joins a game name looked up from the session type with the session's
 * table. All derived fields are computed once in the constructor; the setters overwrite fields one
 * by one, so changing data or refCnt afterwards does not update the totals. equals, hashCode and
 * toString cover every field.
 */
package com.norvonex.statistics.model;

import java.util.ArrayList;
import java.util.List;

public class CashClosingReport {
	/**
	 * Session taken from the closing; its type and table are read again to build the header.
	 */
	Session session;
	/**
	 * Eighteen rows in non-increasing order of face value, in the order
	 * convertCashClosingRecordToList adds them.
	 */
	List<CashClosingReportItem> data;
	/**
	 * Start, end and difference totals summed over the rows; since each row's difference is end
	 * minus start, a constructor-built report always has diffTotalSum equal to endTotalSum minus
	 * startTotalSum.
	 */
	Integer startTotalSum;
	Integer endTotalSum;
	Integer diffTotalSum;
	/**
	 * Reference count from the closing; refSum is this count times the start total, and
	 * refSumMinus is its negation.
	 */
	Integer refCnt;
	Integer refSum;
	Integer refSumMinus;
	/**
	 * Start total plus refSum; the next two fields are end minus this total and difference plus
	 * refSumMinus, which come out equal because the difference total is end minus start.
	 */
	Integer totalWithRefSum;
	Integer endSumMinusTotalWithRefSum;
	Integer diffSumPlusRefSumMinus;
	/**
	 * Game name and table separated by one space.
	 */
	String header;

	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public CashClosingReport() {
	}

	/**
	 * A null closing gives the same all-null report as the no-argument constructor.
	 */
	public CashClosingReport(CashClosing cashClosing) {
		if (cashClosing != null) {
			// The rows must exist first, because every total below is summed from them.
			List<CashClosingReportItem> data = convertCashClosingRecordToList(cashClosing);
			this.session = cashClosing.getSession();
			this.refCnt = cashClosing.getRefCnt();
			this.data = data;
			// Each item's sums are non-null because the item constructor replaces null counts with
			// zero.
			this.startTotalSum = data.stream().mapToInt(CashClosingReportItem::getStartSum).sum();
			this.endTotalSum = data.stream().mapToInt(CashClosingReportItem::getEndSum).sum();
			this.diffTotalSum = data.stream().mapToInt(CashClosingReportItem::getDiffSum).sum();
			// Order matters: refSum feeds refSumMinus and totalWithRefSum. Example: refCnt 2 and
			// startTotalSum 10000 give refSum 20000, refSumMinus -20000 and totalWithRefSum 30000;
			// with endTotalSum 25000 the difference total is 15000, so both
			// endSumMinusTotalWithRefSum and diffSumPlusRefSumMinus are -5000.
			this.refSum = refCnt * startTotalSum;
			this.refSumMinus = refSum * -1;
			this.totalWithRefSum = startTotalSum + refSum;
			this.endSumMinusTotalWithRefSum = endTotalSum - totalWithRefSum;
			this.diffSumPlusRefSumMinus = diffTotalSum + refSumMinus;

			// Header
			this.header = getGameByType(cashClosing.getSession().getType()) + " " + cashClosing.getSession()
					.getTable();
		}
	}

	/**
	 * Maps a session type code to its display name; a null or unlisted code gives an empty string,
	 * and the header then begins with the space before the table.
	 */
	private String getGameByType(String type) {
		String game = "";
		if (type != null) {
			switch (type) {
			case "bf":
				game = "BANCA FRANCESA";
				break;
			case "bj":
				game = "BLACK JACK";
				break;
			case "r":
				game = "ROLETA";
				break;
			case "jp":
				game = "POKER";
				break;
			default:
				game = "";
			}
		}
		return game;
	}

	/**
	 * Creates one item per denomination, pairing a face value with that denomination's start and
	 * end getters; the order of the calls is the order of data. A null closing returns an empty
	 * list. Rows built with the three-argument item constructor get an empty alias.
	 */
	private List<CashClosingReportItem> convertCashClosingRecordToList(CashClosing cashClosing) {
		List<CashClosingReportItem> result = new ArrayList<>();
		if (cashClosing != null) {
			result.add(new CashClosingReportItem(500000, cashClosing.getC500000start(), cashClosing.getC500000end()));
			result.add(new CashClosingReportItem(200000, cashClosing.getC200000start(), cashClosing.getC200000end()));
			result.add(new CashClosingReportItem(100000, cashClosing.getC100000start(), cashClosing.getC100000end()));
			result.add(new CashClosingReportItem(50000, cashClosing.getC50000start(), cashClosing.getC50000end()));
			result.add(new CashClosingReportItem(40000, cashClosing.getC40000start(), cashClosing.getC40000end()));
			result.add(new CashClosingReportItem(20000, cashClosing.getC20000start(), cashClosing.getC20000end()));
			result.add(new CashClosingReportItem(10000, cashClosing.getC10000start(), cashClosing.getC10000end()));
			result.add(new CashClosingReportItem(5000, cashClosing.getC5000start(), cashClosing.getC5000end()));
			result.add(new CashClosingReportItem(2500, cashClosing.getC2500start(), cashClosing.getC2500end()));
			result.add(new CashClosingReportItem(2000, cashClosing.getC2000start(), cashClosing.getC2000end()));
			result.add(new CashClosingReportItem(1000, cashClosing.getC1000start(), cashClosing.getC1000end()));
			result.add(new CashClosingReportItem(500, cashClosing.getC500start(), cashClosing.getC500end()));
			// Same face value as the row above but its own counts, told apart from it only by the
			// alias; the 200 row with an alias follows the same pattern.
			result.add(new CashClosingReportItem(500, cashClosing.getCng500start(), cashClosing.getCng500end(), "5NG"));
			result.add(new CashClosingReportItem(250, cashClosing.getC250start(), cashClosing.getC250end()));
			result.add(new CashClosingReportItem(200, cashClosing.getC200start(), cashClosing.getC200end()));
			result.add(new CashClosingReportItem(200, cashClosing.getCng200start(), cashClosing.getCng200end(), "2NG"));
			result.add(new CashClosingReportItem(100, cashClosing.getC100start(), cashClosing.getC100end()));
			result.add(new CashClosingReportItem(50, cashClosing.getC50start(), cashClosing.getC50end()));
		}
		return result;
	}

	public Session getSession() {
		return session;
	}

	public List<CashClosingReportItem> getData() {
		return data;
	}

	public Integer getStartTotalSum() {
		return startTotalSum;
	}

	public Integer getEndTotalSum() {
		return endTotalSum;
	}

	public Integer getDiffTotalSum() {
		return diffTotalSum;
	}

	public Integer getRefCnt() {
		return refCnt;
	}

	public Integer getRefSum() {
		return refSum;
	}

	public Integer getRefSumMinus() {
		return refSumMinus;
	}

	public Integer getTotalWithRefSum() {
		return totalWithRefSum;
	}

	public Integer getEndSumMinusTotalWithRefSum() {
		return endSumMinusTotalWithRefSum;
	}

	public Integer getDiffSumPlusRefSumMinus() {
		return diffSumPlusRefSumMinus;
	}

	public String getHeader() {
		return header;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public void setData(List<CashClosingReportItem> data) {
		this.data = data;
	}

	public void setStartTotalSum(Integer startTotalSum) {
		this.startTotalSum = startTotalSum;
	}

	public void setEndTotalSum(Integer endTotalSum) {
		this.endTotalSum = endTotalSum;
	}

	public void setDiffTotalSum(Integer diffTotalSum) {
		this.diffTotalSum = diffTotalSum;
	}

	public void setRefCnt(Integer refCnt) {
		this.refCnt = refCnt;
	}

	public void setRefSum(Integer refSum) {
		this.refSum = refSum;
	}

	public void setRefSumMinus(Integer refSumMinus) {
		this.refSumMinus = refSumMinus;
	}

	public void setTotalWithRefSum(Integer totalWithRefSum) {
		this.totalWithRefSum = totalWithRefSum;
	}

	public void setEndSumMinusTotalWithRefSum(Integer endSumMinusTotalWithRefSum) {
		this.endSumMinusTotalWithRefSum = endSumMinusTotalWithRefSum;
	}

	public void setDiffSumPlusRefSumMinus(Integer diffSumPlusRefSumMinus) {
		this.diffSumPlusRefSumMinus = diffSumPlusRefSumMinus;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * Compares every field, derived totals included, with null equal only to null; canEqual is
	 * called on the other object, so a subclass that overrides it can refuse equality in both
	 * directions.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof CashClosingReport))
			return false;
		final CashClosingReport other = (CashClosingReport) o;
		if (!other.canEqual(this))
			return false;
		final Object this$session = this.getSession();
		final Object other$session = other.getSession();
		if (this$session == null ? other$session != null : !this$session.equals(other$session))
			return false;
		final Object this$data = this.getData();
		final Object other$data = other.getData();
		if (this$data == null ? other$data != null : !this$data.equals(other$data))
			return false;
		final Object this$startTotalSum = this.getStartTotalSum();
		final Object other$startTotalSum = other.getStartTotalSum();
		if (this$startTotalSum == null ? other$startTotalSum != null : !this$startTotalSum.equals(other$startTotalSum))
			return false;
		final Object this$endTotalSum = this.getEndTotalSum();
		final Object other$endTotalSum = other.getEndTotalSum();
		if (this$endTotalSum == null ? other$endTotalSum != null : !this$endTotalSum.equals(other$endTotalSum))
			return false;
		final Object this$diffTotalSum = this.getDiffTotalSum();
		final Object other$diffTotalSum = other.getDiffTotalSum();
		if (this$diffTotalSum == null ? other$diffTotalSum != null : !this$diffTotalSum.equals(other$diffTotalSum))
			return false;
		final Object this$refCnt = this.getRefCnt();
		final Object other$refCnt = other.getRefCnt();
		if (this$refCnt == null ? other$refCnt != null : !this$refCnt.equals(other$refCnt))
			return false;
		final Object this$refSum = this.getRefSum();
		final Object other$refSum = other.getRefSum();
		if (this$refSum == null ? other$refSum != null : !this$refSum.equals(other$refSum))
			return false;
		final Object this$refSumMinus = this.getRefSumMinus();
		final Object other$refSumMinus = other.getRefSumMinus();
		if (this$refSumMinus == null ? other$refSumMinus != null : !this$refSumMinus.equals(other$refSumMinus))
			return false;
		final Object this$totalWithRefSum = this.getTotalWithRefSum();
		final Object other$totalWithRefSum = other.getTotalWithRefSum();
		if (this$totalWithRefSum == null ? other$totalWithRefSum != null
				: !this$totalWithRefSum.equals(other$totalWithRefSum))
			return false;
		final Object this$endSumMinusTotalWithRefSum = this.getEndSumMinusTotalWithRefSum();
		final Object other$endSumMinusTotalWithRefSum = other.getEndSumMinusTotalWithRefSum();
		if (this$endSumMinusTotalWithRefSum == null ? other$endSumMinusTotalWithRefSum != null
				: !this$endSumMinusTotalWithRefSum.equals(other$endSumMinusTotalWithRefSum))
			return false;
		final Object this$diffSumPlusRefSumMinus = this.getDiffSumPlusRefSumMinus();
		final Object other$diffSumPlusRefSumMinus = other.getDiffSumPlusRefSumMinus();
		if (this$diffSumPlusRefSumMinus == null ? other$diffSumPlusRefSumMinus != null
				: !this$diffSumPlusRefSumMinus.equals(other$diffSumPlusRefSumMinus))
			return false;
		final Object this$header = this.getHeader();
		final Object other$header = other.getHeader();
		if (this$header == null ? other$header != null : !this$header.equals(other$header))
			return false;
		return true;
	}

	/**
	 * A subclass that adds state can override this to reject plain reports, which keeps equals
	 * symmetric.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof CashClosingReport;
	}

	@Override
	public int hashCode() {
		// Folds each field's hash in the same order as equals, multiplying by 59 at each step and
		// adding 43 for a null field, so equal reports hash the same.
		final int PRIME = 59;
		int result = 1;
		final Object $session = this.getSession();
		result = result * PRIME + ($session == null ? 43 : $session.hashCode());
		final Object $data = this.getData();
		result = result * PRIME + ($data == null ? 43 : $data.hashCode());
		final Object $startTotalSum = this.getStartTotalSum();
		result = result * PRIME + ($startTotalSum == null ? 43 : $startTotalSum.hashCode());
		final Object $endTotalSum = this.getEndTotalSum();
		result = result * PRIME + ($endTotalSum == null ? 43 : $endTotalSum.hashCode());
		final Object $diffTotalSum = this.getDiffTotalSum();
		result = result * PRIME + ($diffTotalSum == null ? 43 : $diffTotalSum.hashCode());
		final Object $refCnt = this.getRefCnt();
		result = result * PRIME + ($refCnt == null ? 43 : $refCnt.hashCode());
		final Object $refSum = this.getRefSum();
		result = result * PRIME + ($refSum == null ? 43 : $refSum.hashCode());
		final Object $refSumMinus = this.getRefSumMinus();
		result = result * PRIME + ($refSumMinus == null ? 43 : $refSumMinus.hashCode());
		final Object $totalWithRefSum = this.getTotalWithRefSum();
		result = result * PRIME + ($totalWithRefSum == null ? 43 : $totalWithRefSum.hashCode());
		final Object $endSumMinusTotalWithRefSum = this.getEndSumMinusTotalWithRefSum();
		result = result * PRIME + ($endSumMinusTotalWithRefSum == null ? 43 : $endSumMinusTotalWithRefSum.hashCode());
		final Object $diffSumPlusRefSumMinus = this.getDiffSumPlusRefSumMinus();
		result = result * PRIME + ($diffSumPlusRefSumMinus == null ? 43 : $diffSumPlusRefSumMinus.hashCode());
		final Object $header = this.getHeader();
		result = result * PRIME + ($header == null ? 43 : $header.hashCode());
		return result;
	}

	/**
	 * Prints every field in declaration order; data shows each item through its own toString.
	 */
	public String toString() {
		return "CashClosingReport(session=" + this.getSession() + ", data=" + this.getData() + ", startTotalSum="
				+ this.getStartTotalSum() + ", endTotalSum=" + this.getEndTotalSum() + ", diffTotalSum="
				+ this.getDiffTotalSum() + ", refCnt=" + this.getRefCnt() + ", refSum=" + this.getRefSum()
				+ ", refSumMinus=" + this.getRefSumMinus() + ", totalWithRefSum=" + this.getTotalWithRefSum()
				+ ", endSumMinusTotalWithRefSum=" + this.getEndSumMinusTotalWithRefSum()
				+ ", diffSumPlusRefSumMinus=" + this.getDiffSumPlusRefSumMinus() + ", header=" + this.getHeader() + ")";
	}
}
