/*
 * Stores and reads casino-table statistics through one Sql2o factory: dealers, dealer sessions,
 * the per-game events recorded in a session (roulette spins, dice rolls, blackjack, stud and
 * Niu-Niu deals), jackpot change logs, chip sets, cash closings, mystery jackpot data and
 * key/value settings. Each method opens its own connection and closes it before returning, so no
 * connection or transaction state is shared between calls. Writes run in a transaction, roll back
 * and report false or null on any exception, and commit otherwise. Reads splice a filter object's
 * SQL fragment into hand-written queries and map rows to model objects with the flat mapper. Game
 * events take their session id from the attached session, so openSession's generated key has to be
 * set on that session before they are inserted.
 */
package com.norvonex.statistics.dao;

import com.norvonex.statistics.controller.StudController;
import com.norvonex.statistics.filter.impl.BJDealFilter;
import com.norvonex.statistics.filter.impl.CashClosingFilter;
import com.norvonex.statistics.filter.impl.DealerFilter;
import com.norvonex.statistics.filter.impl.DealerMediaFilter;
import com.norvonex.statistics.filter.impl.DiceFilter;
import com.norvonex.statistics.filter.impl.MysteryFilter;
import com.norvonex.statistics.filter.impl.NiuNiuDealFilter;
import com.norvonex.statistics.filter.impl.SessionFilter;
import com.norvonex.statistics.filter.impl.SpinFilter;
import com.norvonex.statistics.filter.impl.StudDealFilter;
import com.norvonex.statistics.model.BJDeal;
import com.norvonex.statistics.model.BJDealStat;
import com.norvonex.statistics.model.BJSeries;
import com.norvonex.statistics.model.CashClosing;
import com.norvonex.statistics.model.ChipSet;
import com.norvonex.statistics.model.Dealer;
import com.norvonex.statistics.model.DealerMedia;
import com.norvonex.statistics.model.Dice;
import com.norvonex.statistics.model.DicePeriod;
import com.norvonex.statistics.model.DiceSeries;
import com.norvonex.statistics.model.DiceStat;
import com.norvonex.statistics.model.GameResult;
import com.norvonex.statistics.model.NiuNiuDeal;
import com.norvonex.statistics.model.NiuNiuJackpotChanges;
import com.norvonex.statistics.model.NiuNiuPayout;
import com.norvonex.statistics.model.NiuNiuPayoutStat;
import com.norvonex.statistics.model.NiuNiuTotal;
import com.norvonex.statistics.model.RouletteSeries;
import com.norvonex.statistics.model.Session;
import com.norvonex.statistics.model.Spin;
import com.norvonex.statistics.model.StudDeal;
import com.norvonex.statistics.model.StudJackpotChanges;
import com.norvonex.statistics.model.StudPayout;
import com.norvonex.statistics.model.StudPayoutStat;
import com.norvonex.statistics.model.StudTotal;
import com.norvonex.statistics.model.mystery.MysteryChanges;
import com.norvonex.statistics.model.mystery.MysterySettings;
import com.norvonex.statistics.model.mystery.MysteryTableStat;
import com.norvonex.statistics.util.RouletteStatHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.simpleflatmapper.sql2o.SfmResultSetHandlerFactoryBuilder;
import org.sql2o.Connection;
import org.sql2o.Query;
import org.sql2o.Sql2o;

/**
 * Data Access Object
 * 
 * SQL statements and database access
 *
 */
public class DAO {

	/**
	 * Connection factory shared by every method; it is the only state the class holds, so one
	 * instance can serve the whole application.
	 */
	private Sql2o sql2o;

	public DAO(Sql2o sql2o) {
		this.sql2o = sql2o;
	}

//---------------------------------------------------------------	
	// dealer block

	public boolean createDealer(Dealer dealer) {
		// Inserts one dealer row; the id is left to the database and is not returned, so a caller
		// needing it must read the row back, for example with getDealerByPIN.
		String sql = "INSERT INTO DEALER(FIRSTNAME, LASTNAME, PIN, ISADMIN) VALUES (:firstname, :lastname, :pin, :isAdmin)";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql).addParameter("firstname", dealer.getFirstName())
						.addParameter("lastname", dealer.getLastName()).addParameter("pin", dealer.getPin())
						.addParameter("isAdmin", dealer.getIsAdmin()).executeUpdate();
			} catch (Exception ex) {
				// Undoes the partial insert and turns any failure, such as a constraint violation
				// on the PIN, into a false return instead of an exception.
				connection.rollback();
				return false;
			}
			// Commit runs only when the statement succeeded, because the failure path has already
			// returned.
			connection.commit();
			return true;
		}
	}

	public boolean updateDealer(Dealer dealer) {
		// Overwrites name, PIN and admin flag of the row matching the dealer's id; an id with no
		// matching row updates nothing and still returns true, since the affected-row count is not
		// checked.
		String sql = "UPDATE DEALER SET FIRSTNAME = :firstname, LASTNAME = :lastname, PIN = :pin, ISADMIN = :isAdmin WHERE ID = :id";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql).addParameter("firstname", dealer.getFirstName())
						.addParameter("lastname", dealer.getLastName()).addParameter("pin", dealer.getPin())
						.addParameter("id", dealer.getId()).addParameter("isAdmin", dealer.getIsAdmin()).executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}
	}

	/**
	 * Counts dealers matching the filter, intended to pair with getDealerList for paging; both use
	 * the same filter fragment, so the total agrees with the pages.
	 */
	public Integer getDealerCount(DealerFilter filterObject) {
		String sql = "SELECT COUNT(ID) FROM DEALER " + filterObject.toSQL(); 
		try (Connection connection = sql2o.open()) {
			return connection.createQuery(sql).executeScalar(Integer.class);
		}
	}

	/**
	 * Returns every dealer with no filter, ordering or paging, in whatever order the database
	 * yields.
	 */
	public List<Dealer> getCompleteDealerList() {
		String sql = "SELECT * FROM DEALER";
		try (Connection connection = sql2o.open()) {
			return connection.createQuery(sql).executeAndFetch(Dealer.class);
		}
	}

	public List<Dealer> getDealerList(Integer limit, Integer offset, DealerFilter filterObject) {
		// Pages dealers ordered by the full name "first last"; with offset 20 and limit 10 the
		// call yields the 21st to 30th dealers in that order, and an offset past the end yields an
		// empty list.
		String sql = "SELECT * FROM DEALER " + filterObject.toSQL() + "ORDER BY CONCAT(FIRSTNAME, ' ', LASTNAME) OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY";
		try (Connection connection = sql2o.open()) {
			return connection.createQuery(sql).addParameter("offset", offset).addParameter("limit", limit).executeAndFetch(Dealer.class);
		}
	}

	/**
	 * Looks a dealer up by PIN and returns the first match, or null when no dealer has that PIN.
	 */
	public Dealer getDealerByPIN(String pin) {
		String sql = "SELECT * FROM DEALER WHERE PIN = :pin";
		try (Connection connection = sql2o.open()) {
			return connection.createQuery(sql).addParameter("pin", pin).executeAndFetchFirst(Dealer.class);
		}
	}

//---------------------------------------------------------------
	// spin block

	public List<Spin> getSpinList(Integer limit, Integer offset, SpinFilter filterObject) {
        // Joins each spin to its session and dealer; the aliases prefixed SESSION_ and
        // SESSION_DEALER_ follow the nested property path (session, then its dealer) that the flat
        // mapper resolves, so the returned spins carry table, IP and dealer names without extra
        // queries. Newest spins come first because of the descending id order.
        String sql = "SELECT S.*, D.FIRSTNAME AS SESSION_DEALER_FIRSTNAME, D.LASTNAME AS SESSION_DEALER_LASTNAME, " +
                     "SS.TABLE AS SESSION_TABLE, SS.IP AS SESSION_IP " +
                     "FROM SPIN S " +
                     "JOIN SESSION SS ON S.SESSION_ID = SS.ID " +
                     "JOIN DEALER D ON SS.DEALER_ID = D.ID " +
                     filterObject.toSQL() +
                     "ORDER BY S.ID DESC OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY;";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.addParameter("offset", offset);
            query.addParameter("limit", limit);
            // Lets Sql2o map underscore column names such as CREATED_AT onto camel-case properties
            // such as createdAt.
            query.setAutoDeriveColumnNames(true);
            // Switches row mapping to SimpleFlatMapper, which is what fills the nested session and
            // dealer objects from the prefixed column aliases.
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(Spin.class);
        }
	}
    
    /**
     * Counts spins over the same session and dealer joins as getSpinList, so a filter naming SS or
     * D columns resolves in both queries.
     */
    public Integer getSpinCount(SpinFilter filterObject) {
    	String sql = "SELECT COUNT(S.ID) FROM SPIN S JOIN SESSION SS ON SS.ID = S.SESSION_ID JOIN DEALER D ON D.ID = SS.DEALER_ID" + filterObject.toSQL(); 
        try (Connection connection = sql2o.open()) {
            return connection.createQuery(sql).executeScalar(Integer.class);
        }
	}
		
	/**
	 * Records a dealer logging in at a table and returns the database-generated session id, or
	 * null when the insert failed; the caller then needs to put that id on the Session it attaches
	 * to spins, dice or deals.
	 */
	public Long openSession(Session session) {
		// The table column is quoted because TABLE is an SQL keyword and would not parse as a bare
		// column name here.
		String sql = "INSERT INTO SESSION(DEALER_ID, LOGIN_AT, \"table\", IP, TYPE) VALUES (:dealer_id, :login_at, :table, :ip, :type)";
		try (Connection connection = sql2o.beginTransaction()) {
			Long sessionId;
			try {
		        // getKey reads back the key the database generated for the inserted row, which
		        // becomes the return value after commit.
		        sessionId = connection.createQuery(sql)
		        		.addParameter("dealer_id", session.getDealer().getId())
		        		.addParameter("login_at", session.getLoginAt())
		        		.addParameter("table", session.getTable())
		        		.addParameter("ip", session.getIp())
		        		.addParameter("type", session.getType())
		        		.executeUpdate()
		        		.getKey(Long.class);
			} catch (Exception ex) {
				connection.rollback();
				return null;
			}
			connection.commit();
			return sessionId;
		}
	}
	
	public boolean closeSession(Session session) {
		// Marks a session as ended by setting its logout time; only the row with the session's id
		// changes, and a missing id updates nothing yet still returns true.
		String sql = "UPDATE SESSION SET LOGOUT_AT = :logout_at WHERE ID = :id";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql)
						.addParameter("logout_at", session.getLogoutAt())
						.addParameter("id", session.getId())
						.executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}	
	}	

	public boolean createSpin(Spin spin) {
		// Stores one roulette result and wheel under the spin's session id; a spin whose session
		// is null fails before the statement runs, and that exception is caught and reported as
		// false.
		String sql = "INSERT INTO SPIN(SESSION_ID, CREATED_AT, RESULT, WHEEL) VALUES (:session_id, :created_at, :result, :wheel)";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql)
						.addParameter("session_id", spin.getSession().getId()).addParameter("created_at", spin.getCreatedAt())
								.addParameter("result", spin.getResult()).addParameter("wheel", spin.getWheel())
								.executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}
	}

	public Map<String, Object> getSpinStat(SpinFilter filterObject) {
		// Counts spins per result number over the filtered spin, session and dealer joins; numbers
		// that never came up produce no row, which the fixed-size array below makes up for.
		String sql = "SELECT S.RESULT AS NUMBER, COUNT(1) AS CNT FROM SPIN S JOIN SESSION SS ON S.SESSION_ID = SS.ID "
						+ "JOIN DEALER D ON SS.DEALER_ID = D.ID "
						+ filterObject.toSQL()
						+ " GROUP BY S.RESULT ";
		// One slot per roulette number 0 to 36, filled with zeros so numbers absent from the query
		// still appear with a count of 0.
		Integer[] data = new Integer[37];
		Arrays.fill(data, 0);

		try (Connection connection = sql2o.open(); Query query = connection.createQuery(sql)) {
			List<Map<String, Object>> resultSet = query.executeAndFetchTable().asList();
			// Copies each grouped row into the slot indexed by its number; a number outside 0 to
			// 36 would raise an index exception, so results are expected to stay in that range.
			for (Map<String, Object> stringObjectMap : resultSet) {
				Integer number = (Integer) stringObjectMap.get("number");
				// COUNT comes back as a Long from the driver and is narrowed to int; for example a
				// row with number 7 and cnt 3 sets data[7] to 3.
				Integer count = ((Long) stringObjectMap.get("cnt")).intValue();
				data[number] = count;
			}
			Map<String, Integer> result = new HashMap<>();
			// Rebuilds the counts as a map keyed by the number as text, "0" to "36", so the helper
			// receives all 37 entries even when the filter matched no spins.
			for (int i = 0; i < data.length; i++) {
				result.put(String.valueOf(i), data[i]);
			}
			// The returned map is whatever RouletteStatHelper.getAnalyze derives from the 37
			// per-number counts.
			return RouletteStatHelper.getAnalyze(result);
		}
	}

//---------------------------------------------------------------
	// dice block

	public List<Dice> getDiceList(Integer limit, Integer offset, DiceFilter filterObject) {
        // Same shape as getSpinList, applied to dice rolls: the newest rolls first, with session
        // table, IP and dealer names mapped into each Dice through the prefixed aliases.
        String sql = "SELECT T.*, D.FIRSTNAME AS SESSION_DEALER_FIRSTNAME, D.LASTNAME AS SESSION_DEALER_LASTNAME, " +
                     "SS.TABLE AS SESSION_TABLE, SS.IP AS SESSION_IP " +
                     "FROM DICE T " +
                     "JOIN SESSION SS ON T.SESSION_ID = SS.ID " +
                     "JOIN DEALER D ON SS.DEALER_ID = D.ID " +
                     filterObject.toSQL() +
                     "ORDER BY T.ID DESC OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY;";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.addParameter("offset", offset);
            query.addParameter("limit", limit);
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(Dice.class);
        }
	}
    
    /**
     * Counts dice rolls over the joins used by getDiceList, so a shared filter gives a total that
     * matches the pages.
     */
    public Integer getDiceCount(DiceFilter filterObject) {
    	String sql = "SELECT COUNT(T.ID) FROM DICE T JOIN SESSION SS ON T.SESSION_ID = SS.ID JOIN DEALER D ON SS.DEALER_ID = D.ID " + filterObject.toSQL(); 
        try (Connection connection = sql2o.open()) {
            return connection.createQuery(sql).executeScalar(Integer.class);
        }
	}
    
	public boolean createDice(Dice dice) {
		// Stores one dice result and its terno under the roll's session id; any failure, including
		// a missing session, is rolled back and reported as false.
		String sql = "INSERT INTO DICE(SESSION_ID, CREATED_AT, RESULT, TERNO) VALUES (:session_id, :created_at, :result, :terno)";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql)
						.addParameter("session_id", dice.getSession().getId()).addParameter("created_at", dice.getCreatedAt())
								.addParameter("result", dice.getResult()).addParameter("terno", dice.getTerno())
								.executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}
	}

	public List<DiceStat> getDiceResultStat(DiceFilter filter) {
		// Produces one row per dice result with its label and how many rolls fell in each of T1,
		// T2 and T3 plus the overall count; for example, five P rolls split 2, 1, 2 give Pequeno
		// with t1 2, t2 1, t3 2 and total 5. Results other than A, G and P come out with a null
		// bet label. The final ORDER BY puts P first, A second and everything else after them.
		String sql = "select case\n" +
				"          when result = 'A' then 'Ases'\n" + 
				"          when result = 'G' then 'Grande'\n" + 
				"          when result = 'P' then 'Pequeno'\n" + 
				"        end bet,\n" + 
				"        sum(case when terno = 'T1' then 1 else 0 end) t1,\n" + 
				"        sum(case when terno = 'T2' then 1 else 0  end) t2,\n" + 
				"        sum(case when terno = 'T3' then 1 else 0  end) t3,\n" + 
				"        count(*) total\n" + 
				"        from dice T\n" + 
				"        join session SS on SS.ID = T.SESSION_ID\n" + 
				"        join dealer D on D.ID = SS.DEALER_ID\n" +
				filter.toSQL() +
				"        group by result\n" + 
				"        order by case when result = 'P' then 1 when result = 'A' then 2 else 3 end";
		// The aliases bet, t1, t2, t3 and total are the column names the mapper matches against
		// DiceStat properties.
		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql)) {
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(DiceStat.class);
		}	
	}
		
//---------------------------------------------------------------
		// dealer media block
	
	public List<DealerMedia> getDealerMediaReport(DealerMediaFilter filter) {
		// Builds one row per dealer from six grouped subqueries, each filtered by the same
		// fragment: spin, dice, blackjack and stud deal counts, session counts split by session
		// type, and working days. Left joins keep dealers with no activity, so their counts come
		// back null rather than the dealer being dropped. Working days count distinct dates after
		// moving each login back 4 hours; a login at 22:00 on one day and another at 02:00 the
		// next both land on the first day and count once.
		String sql = "select d.id as dealer_id, \n" + 
				"concat(d.firstname, ' ', d.lastname) as dealer_full_name, \n" + 
				"wd.workingdays as working_days_count, \n" +
				"w.periodcount as periods_count, \n" +
				"w.r_periodcount as r_periods_count, \n" +
				"w.bf_periodcount as bf_periods_count, \n" +
				"w.bj_periodcount as bj_periods_count, \n" +
				"w.stud_periodcount as stud_periods_count, \n" +
				"s.spincount as spins_count, \n" +
				"t.dicecount as dice_count, \n" +
				"bj.bjdealcount as bjdeal_count, \n" +
				"stud.studdealcount as studdeal_count\n" + 
				"from dealer d\n" + 
				"left join (select dealer_id as dealer_id, count(1) as spincount from spin s\n" + 
				"join session ss on ss.id = s.session_id\n" + 
				"join dealer d on d.id = ss.dealer_id\n" +	 
				filter.toSQL() +
				"\ngroup by dealer_id) s\n" + 
				"on d.id = s.dealer_id\n" + 
				"left join (select dealer_id as dealer_id, count(1) as dicecount from dice t\n" + 
				"join session ss on ss.id = t.session_id\n" + 
				"join dealer d on d.id = ss.dealer_id\n" +
				filter.toSQL() +
				"\ngroup by dealer_id) t\n" + 
				"on d.id = t.dealer_id\n" + 
				"left join (select dealer_id as dealer_id, count(1) as bjdealcount from bj_deal bj\n" + 
				"join session ss on ss.id = bj.session_id\n" + 
				"join dealer d on d.id = ss.dealer_id\n" + 
				filter.toSQL() +
				"\ngroup by dealer_id) bj\n" + 
				"on d.id = bj.dealer_id\n" + 
				"left join (select dealer_id as dealer_id, count(1) as studdealcount from stud_deal stud\n" + 
				"join session ss on ss.id = stud.session_id\n" + 
				"join dealer d on d.id = ss.dealer_id\n" + 
				filter.toSQL() +
				"\ngroup by dealer_id) stud\n" + 
				"on d.id = stud.dealer_id\n" + 
				"left join (select dealer_id as dealer_id, count(1) as periodcount, \n" + 
				"count(case when ss.type = 'r' then 1 end) as r_periodcount, \n" + 
				"count(case when ss.type = 'bf' then 1 end) as bf_periodcount, \n" + 
				"count(case when ss.type = 'bj' then 1 end) as bj_periodcount, \n" + 
				"count(case when ss.type = 'jp' then 1 end) as stud_periodcount \n" + 
				"from session ss\n" +
				filter.toSQL() +
				"\ngroup by dealer_id) w\n" + 
				"on d.id = w.dealer_id\n" + 
				"left join \n" + 
				"\n" + 
				"(select dealer_id as dealer_id, count(1) as workingdays from (select dealer_id, to_char(login_at - interval '4 hours', 'YYYYMMDD') l \n" + 
				"from session ss\n" +
				filter.toSQL() +
				"\ngroup by dealer_id, to_char(login_at - interval '4 hours', 'YYYYMMDD')) w group by dealer_id) wd\n" + 
				"on d.id = wd.dealer_id \n" + 
				"order by dealer_full_name"
				;
				
		// The snake_case aliases in the query are what auto-derived names and the flat mapper
		// match against DealerMedia properties.
		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql)) {
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(DealerMedia.class);
		}	

	}
	
//---------------------------------------------------------------
	// report block
	
	public List<String> getTableList() {
        // Lists every distinct table name that has ever had a session, sorted, regardless of game
        // type.
        String sql =
                "SELECT " +
                "DISTINCT SS.TABLE " +
                "FROM SESSION SS " +
                "ORDER BY SS.TABLE";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(String.class);
        }
	}
	
	/**
	 * Lists only tables whose sessions recorded at least one spin; the inner join drops sessions
	 * without spins.
	 */
	public List<String> getSpinTableList() {
        String sql =
                "SELECT " +
                "DISTINCT SS.TABLE " +
                "FROM SPIN S " +
                "JOIN SESSION SS ON S.SESSION_ID = SS.ID " +
                "ORDER BY SS.TABLE";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(String.class);
        }
	}	
	
	public List<String> getDiceTableList() {
        // Lists only tables whose sessions recorded at least one dice roll.
        String sql = "SELECT DISTINCT SS.TABLE FROM DICE T JOIN SESSION SS ON T.SESSION_ID = SS.ID ORDER BY SS.TABLE";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(String.class);
        }
	}	
	
	
	public List<String> getIPList() {
        // Lists every distinct IP seen in any session, sorted.
        String sql = "SELECT DISTINCT IP FROM SESSION SS ORDER BY SS.IP";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(String.class);
        }
	}	
	
	public List<String> getSpinIPList() {
        // Lists the IPs of sessions that recorded at least one spin.
        String sql = "SELECT DISTINCT SS.IP FROM SPIN S JOIN SESSION SS ON S.SESSION_ID = SS.ID ORDER BY SS.IP";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(String.class);
        }
	}	
	
	public List<String> getDiceIPList() {
        // Lists the IPs of sessions that recorded at least one dice roll.
        String sql = "SELECT DISTINCT SS.IP FROM DICE T JOIN SESSION SS ON T.SESSION_ID = SS.ID ORDER BY SS.IP";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(String.class);
        }
	}	
	
	public List<String> getWheelList() {
        // Lists the distinct wheel values stored on spins, sorted, across all sessions.
        String sql =
                "SELECT " +
                "DISTINCT S.WHEEL " +
                "FROM SPIN S " +
                "ORDER BY WHEEL";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(String.class);
        }
	}
	
	public List<RouletteSeries> getRouletteSeriesReport(SpinFilter filterObject) {
		// Counts filtered spins per table and splits them into three groups by result; the three
		// lists hold 17, 12 and 8 numbers and together cover 0 to 36 once each, so big_series,
		// small_series and orphans add up to total for results in that range. The results are
		// compared as text values.
		String sql = "SELECT ss.TABLE,\n" +
				"COUNT(1) as total,\n" +
				"COUNT(CASE WHEN result in ('22', '18', '29', '7', '28', '12', '35', '3', '26', '0', '32', '15', '19', '4', '21', '2', '25') THEN 1 END) AS big_series,\n" +
				"COUNT(CASE WHEN result in ('27', '13', '36', '11', '30', '8', '23', '10', '5', '24', '16', '33') THEN 1 END) AS small_series,\n" +
				"COUNT(CASE WHEN result in ('17', '34', '6', '1', '20', '14', '31', '9') THEN 1 END) AS orphans\n" +
				"FROM spin s\n" +
				"JOIN session SS\n" +
				"ON ss.id = s.session_id\n" +
				"JOIN dealer d\n" +
				"ON d.id = ss.dealer_id\n" + 
				filterObject.toSQL() +
				"GROUP BY ss.TABLE\n" +
				"ORDER BY ss.TABLE";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(RouletteSeries.class);
        }
	}
	
	public List<DiceSeries> getDiceSeriesReport(DiceFilter filterObject) {
		// Counts rolls per terno and result and attaches that terno's overall roll count as total
		// through the joined subquery x; for example, if T1 has 10 filtered rolls, 4 of them P,
		// the row reads terno T1, result P, count 4, total 10. The filter is applied both inside x
		// and outside, so each total counts the same filtered rolls as its per-result counts.
		String sql = "select terno, result, count(1) as count, c as total from dice t join\n" + 
				"(select terno t, count(1) c from dice t\n" + 
				"join session ss on ss.id = t.session_id\n" + 
				"join dealer d on d.id = ss.dealer_id\n" +
				filterObject.toSQL() +
				"group by terno) x on t = terno\n" + 
				"join session ss on ss.id = t.session_id\n" + 
				"join dealer d on d.id = ss.dealer_id\n" +
				filterObject.toSQL() +
				"group by terno, result, x.c \n" + 
				"order by terno, result";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(DiceSeries.class);
        }		
	}
	

	public List<DicePeriod> getDicePeriodReport(DiceFilter filterObject, boolean isDaily) {
		int size = isDaily ? 8 : 6;
		// Picks day or month buckets for to_char; the pattern is inserted into the SQL text
		// itself, so only these two fixed values reach the query.
		String dateFormatPattern = isDaily ? "YYYYMMDD" : "YYYYMM";
		// Counts P, A and G rolls per period and terno, where each period is the login time moved
		// back 4 hours before formatting; a session that started at 03:00 is counted under the
		// previous day or, on the first of a month, the previous month. The same expression is
		// repeated in GROUP BY and ORDER BY so grouping and sorting use exactly the selected
		// period.
		String sql = "select to_char(login_at - interval '4 hours', '" + dateFormatPattern + "') period, terno,\n" + 
				"count(case when result = 'P' then 1 end) P,\n" +
				"count(case when result = 'A' then 1 end) A,\n" +
				"count(case when result = 'G' then 1 end) G\n" +
				"from dice t\n" +
				"join session ss on ss.id = t.session_id\n" + 
				"join dealer d on d.id = ss.dealer_id\n" +
				filterObject.toSQL() +
				"group by to_char(login_at - interval '4 hours', '" + dateFormatPattern + "'), terno\n" + 
				"order by to_char(login_at - interval '4 hours', '" + dateFormatPattern + "'), terno";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(DicePeriod.class);
        }
	}	
	
	public List<BJSeries> getBJSeriesReport(BJDealFilter filterObject) {
		// Counts blackjack deals per table by result code, using the column labels the query
		// assigns: 22 as push, 3, 2 and 1 as gj, sj and bj, 0 as bust, 20 and 21 as high, 17 to 19
		// as low. A result not in any list still counts toward total but in no other column.
		String sql = "SELECT ss.TABLE,\n" +
				"COUNT(1) as total,\n" +
				"COUNT(CASE WHEN result in ('22') THEN 1 END) AS push,\n" +
				"COUNT(CASE WHEN result in ('3') THEN 1 END) AS gj,\n" +
				"COUNT(CASE WHEN result in ('2') THEN 1 END) AS sj,\n" +
				"COUNT(CASE WHEN result in ('1') THEN 1 END) AS bj,\n" +
				"COUNT(CASE WHEN result in ('0') THEN 1 END) AS bust,\n" +
				"COUNT(CASE WHEN result in ('20','21') THEN 1 END) AS high,\n" +
				"COUNT(CASE WHEN result in ('17', '18', '19') THEN 1 END) AS low\n" +
				"FROM bj_deal s\n" +
				"JOIN session SS\n" +
				"ON ss.id = s.session_id\n" +
				"JOIN dealer d\n" +
				"ON d.id = ss.dealer_id\n" + 
				filterObject.toSQL() +
				"GROUP BY ss.TABLE\n" +
				"ORDER BY ss.TABLE";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(BJSeries.class);
        }
	}
	
//---------------------------------------------------------------
	// session block
	
	public List<Session>getSessionList(SessionFilter filterObject) {
        // Lists filtered sessions ordered by table and then login time; LOGIN_AT and LOGOUT_AT are
        // aliased to LOGINAT and LOGOUTAT and the dealer names use the DEALER_ prefix so the
        // mapper fills the nested dealer.
        String sql = "SELECT SS.ID, SS.TABLE, SS.LOGIN_AT AS LOGINAT, SS.LOGOUT_AT AS LOGOUTAT, SS.TYPE AS TYPE, D.FIRSTNAME AS DEALER_FIRSTNAME, D.LASTNAME AS DEALER_LASTNAME " +
                     "FROM SESSION SS JOIN DEALER D ON SS.DEALER_ID = D.ID " +
                     filterObject.toSQL() +
                     "ORDER BY SS.TABLE, SS.LOGIN_AT";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(Session.class);
        }
	}
	
	public Session getSession(Long sessionId) {
		// Loads one session with its dealer's names by id, returning null when the id does not
		// exist.
		String sessionSql = "SELECT SS.ID, SS.TABLE, SS.LOGIN_AT AS LOGINAT, SS.LOGOUT_AT AS LOGOUTAT, SS.TYPE AS TYPE, D.FIRSTNAME AS DEALER_FIRSTNAME, D.LASTNAME AS DEALER_LASTNAME " +
				 "FROM SESSION SS JOIN DEALER D ON SS.DEALER_ID = D.ID " +
				 "WHERE SS.ID = :sessionId";
		try (Connection con = sql2o.open();
			 Query query = con.createQuery(sessionSql)) {
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.addParameter("sessionId", sessionId).executeAndFetchFirst(Session.class);
		}
	}

	public List<GameResult> getSessionResults(Long sessionId) {
		String sql;
		// The session is read first, on its own connection, because its type decides which event
		// table the results come from.
		Session session = getSession(sessionId);
		if (session == null) {
			return Collections.emptyList();
		}

		// Type matching is case-insensitive; r, bf, bj and jp each pick a table, and any other
		// type, including null, falls through to an empty list.
		String sessionType = session.getType();
		if ("r".equalsIgnoreCase(sessionType)) {
			// Roulette: each spin becomes a GameResult with its number as text, its creation time
			// as start and a group label; numbers outside the two lists, such as 17, fall to the
			// ORPH. group.
			sql = "SELECT \n" +
					"CASE WHEN S.RESULT in ('22', '18', '29', '7', '28', '12', '35', '3', '26', '0', '32', '15', '19', '4', '21', '2', '25') THEN 'BIG'\n" +
					"         WHEN S.RESULT in ('27', '13', '36', '11', '30', '8', '23', '10', '5', '24', '16', '33') THEN 'SMALL'\n" +
					"         ELSE 'ORPH.' END AS GROUP,\n" +
					"S.CREATED_AT AS START,\n" +
					"CAST(S.RESULT AS VARCHAR) AS CONTENT\n" +
					"from spin S WHERE S.SESSION_ID = :sessionId"
			;
		} else if ("bf".equalsIgnoreCase(sessionType)) {
			// Dice: the raw result serves as both the content and the group of each roll.
			sql = "SELECT T.CREATED_AT AS START, T.RESULT AS CONTENT, T.RESULT AS GROUP FROM DICE T WHERE T.SESSION_ID = :sessionId"
			;
		} else if ("bj".equalsIgnoreCase(sessionType)) {
			// Blackjack: codes 1 to 3 are grouped as BJ, 0 and 22 as BUST, 20 and 21 as HIGH and
			// everything else as LOW, while content replaces 3, 2, 1 and 0 with GJ, SJ, BJ and XX
			// and keeps other codes as stored; for example a deal with result 19 becomes group LOW
			// and content 19.
			sql = "SELECT \n" +
					"CASE WHEN S.RESULT in ('1', '2', '3') THEN 'BJ'\n" +
					"         WHEN S.RESULT in ('0', '22') THEN 'BUST'\n" +
					"         WHEN S.RESULT in ('20', '21') THEN 'HIGH'\n" +
					"         ELSE 'LOW' END AS GROUP,\n" +
					"S.CREATED_AT AS START,\n" +
					"CASE " +
					"         WHEN S.RESULT in ('22') THEN '22'\n" +
					"         WHEN S.RESULT in ('3') THEN 'GJ'\n" +
					"         WHEN S.RESULT in ('2') THEN 'SJ'\n" +
					"         WHEN S.RESULT in ('1') THEN 'BJ'\n" +
					"         WHEN S.RESULT = '0' THEN 'XX'\n" +
					"         ELSE S.RESULT END AS CONTENT\n" +
					"from bj_deal S WHERE S.SESSION_ID = :sessionId"
			;
		} else if ("jp".equalsIgnoreCase(sessionType)) {
			// Stud: each deal's bonus bet count becomes the content, all under one fixed group
			// label.
			sql = "SELECT T.CREATED_AT AS START, T.BONUS_BET_COUNT AS CONTENT, 'BONUS BET COUNT' AS GROUP FROM STUD_DEAL T WHERE T.SESSION_ID = :sessionId"
			;
		} else {
			// An unknown session type yields no results instead of an error.
			return Collections.emptyList();
		}
		
		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql)) {
			// Every branch's query has the :sessionId placeholder, so binding it unconditionally
			// is valid for all four.
			query
					.addParameter("sessionId", sessionId)
			.setAutoDeriveColumnNames(true)
			.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(GameResult.class);
		}
	}

//---------------------------------------------------------------
	// black jack block 

	public boolean createBjDeal(BJDeal bjDeal) {
		// Stores one blackjack result under the deal's session id, reporting false after a
		// rollback when the insert fails.
		String sql = "INSERT INTO BJ_DEAL(SESSION_ID, CREATED_AT, RESULT) VALUES (:session_id, :created_at, :result)";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql).addParameter("session_id", bjDeal.getSession().getId())
						.addParameter("created_at", bjDeal.getCreatedAt()).addParameter("result", bjDeal.getResult())
						.executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}
	}

	public Integer getBJDealCount(BJDealFilter filterObject) {
        // Counts blackjack deals over the same joins used by getBJDealList so paging totals agree.
        String sql = "SELECT COUNT(S.ID) FROM BJ_DEAL S JOIN SESSION SS ON S.SESSION_ID = SS.ID JOIN DEALER D ON SS.DEALER_ID = D.ID " + filterObject.toSQL(); 
        try (Connection connection = sql2o.open()) {
            return connection.createQuery(sql).executeScalar(Integer.class);
        }
	}
	
	public List<BJDeal> getBJDealList(Integer limit, Integer offset, BJDealFilter filterObject) {
        // Pages blackjack deals newest first, with session table, IP and dealer names mapped into
        // each BJDeal through the prefixed aliases.
        String sql = "SELECT S.*, D.FIRSTNAME AS SESSION_DEALER_FIRSTNAME, D.LASTNAME AS SESSION_DEALER_LASTNAME, " +
                     "SS.TABLE AS SESSION_TABLE, SS.IP AS SESSION_IP " +
                     "FROM BJ_DEAL S " +
                     "JOIN SESSION SS ON S.SESSION_ID = SS.ID " +
                     "JOIN DEALER D ON SS.DEALER_ID = D.ID " +
                     filterObject.toSQL() +
                     "ORDER BY S.ID DESC OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY;";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.addParameter("offset", offset);
            query.addParameter("limit", limit);
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(BJDeal.class);
        }
	}
	
	public List<BJDealStat> getBJDealResultStat(BJDealFilter filterObject) {
		// Groups filtered blackjack deals by raw result code and labels each group; codes outside
		// the listed ones get a null bet label. Ordering is by the stored result, not by the
		// label, so with text codes 0 sorts before 1, 17 and 22.
		String sql = "select case\n" +
				"          when result = '22' then 'PUSH'\n" + 
				"          when result = '0' then 'BUST'\n" + 
				"          when result = '3' then 'GJ'\n" + 
				"          when result = '2' then 'SJ'\n" + 
				"          when result = '1' then 'BJ'\n" + 
				"          when result = '17' then '17'\n" + 
				"          when result = '18' then '18'\n" + 
				"          when result = '19' then '19'\n" + 
				"          when result = '20' then '20'\n" + 
				"          when result = '21' then '21'\n" + 
				"        end bet,\n" + 
				"        count(*) total\n" + 
				"        from bj_deal S\n" + 
				"        join session SS on SS.ID = S.SESSION_ID\n" + 
				"        join dealer D on D.ID = SS.DEALER_ID\n" +
				filterObject.toSQL() +
				"        group by result\n" + 
				"        order by result";
		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql)) {
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(BJDealStat.class);
		}	
	}
	
	public List<String> getBJDealTableList() {
        // Lists tables whose sessions recorded at least one blackjack deal.
        String sql = "SELECT DISTINCT SS.TABLE FROM BJ_DEAL S JOIN SESSION SS ON S.SESSION_ID = SS.ID ORDER BY SS.TABLE";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(String.class);
        }
	}	
	
	public List<String> getBJDealIPList() {
        // Lists IPs of sessions that recorded at least one blackjack deal.
        String sql = "SELECT DISTINCT SS.IP FROM BJ_DEAL T JOIN SESSION SS ON T.SESSION_ID = SS.ID ORDER BY IP";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(String.class);
        }
	}	
	
//---------------------------------------------------------------
	// stud poker block

	public Long createStudDeal(StudDeal studDeal) {
		// Stores a stud deal's bonus bet count and returns the generated deal id, or null if the
		// insert failed; the id can then be recorded as the event id of a jackpot change.
		String sql = "INSERT INTO STUD_DEAL(SESSION_ID, CREATED_AT, BONUS_BET_COUNT) VALUES (:session_id, :created_at, :bonus_bet_count)";
		Long eventId = null;
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				eventId = connection.createQuery(sql).addParameter("session_id", studDeal.getSession().getId())
						.addParameter("created_at", studDeal.getCreatedAt())
						.addParameter("bonus_bet_count", studDeal.getBonusBetCount())
						.executeUpdate()
						.getKey(Long.class);
			} catch (Exception ex) {
				connection.rollback();
				return null;
			}
			connection.commit();
			return eventId;
		}
	}
	
	public Long createStudPayout(StudPayout studPayout) {
		// Stores a stud payout and returns its generated id, or null on failure. A payout without
		// a confirming dealer stores null in CONFIRMED_BY; otherwise the dealer's id is stored.
		String sql = "INSERT INTO STUD_PAYOUT(SESSION_ID, CREATED_AT, NAME, SUM, CONFIRMED_BY) VALUES (:session_id, :created_at, :name, :sum, :confirmed_by)";
		Long eventId = null;
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				eventId = connection.createQuery(sql).addParameter("session_id", studPayout.getSession().getId())
						.addParameter("created_at", studPayout.getCreatedAt())
						.addParameter("name", studPayout.getName())
						.addParameter("sum", studPayout.getSum())
						.addParameter("confirmed_by", studPayout.getConfirmedBy() == null ? null : studPayout.getConfirmedBy().getId())
						.executeUpdate()
						.getKey(Long.class);
			} catch (Exception ex) {
				connection.rollback();
				return null;
			}
			connection.commit();
			return eventId;
		}
	}	
	
	public boolean createStudJackpotChanges(StudJackpotChanges studJackpotChanges) {
		// Appends one jackpot change row holding the event id and type, the event amount and both
		// progressive values after the event; rows are only inserted, so the log keeps every
		// change.
		String sql = "INSERT INTO STUD_JACKPOT_CHANGES(SESSION_ID, CREATED_AT, EVENT_ID, EVENT_TYPE, EVENT_SUM, RF_PROGRESSIVE_VALUE, SF_PROGRESSIVE_VALUE) VALUES (:session_id, :created_at, :event_id, :event_type, :event_sum, :rf_progressive_value, :sf_progressive_value)";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql).addParameter("session_id", studJackpotChanges.getSession().getId())
						.addParameter("created_at", studJackpotChanges.getCreatedAt())
						.addParameter("event_id", studJackpotChanges.getEventId())
						.addParameter("event_type", studJackpotChanges.getEventType())
						.addParameter("event_sum", studJackpotChanges.getEventSum())
						.addParameter("rf_progressive_value", studJackpotChanges.getRfProgressiveValue())
						.addParameter("sf_progressive_value", studJackpotChanges.getSfProgressiveValue())
						.executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}
	}	
	
	public StudJackpotChanges loadLastStudJackpotChanges() {
		// Returns the jackpot change with the highest id, taken here as the latest state, or null
		// when the table is empty.
		String sql = "SELECT * FROM STUD_JACKPOT_CHANGES ORDER BY ID DESC OFFSET 0 ROWS FETCH NEXT 1 ROWS ONLY";
		try (Connection con = sql2o.open()) {
			Query query = con.createQuery(sql);
			query
					.setAutoDeriveColumnNames(true)
					.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetchFirst(StudJackpotChanges.class);
		}
	}
	
	public List<StudPayoutStat> getStudPayoutStat(StudDealFilter filterObject) {
		// Totals stud payouts per hand code: count and summed amount for each name, with RF, SF,
		// FH, ST and FL turned into readable hand names and PK shown as
		// StudController.POKER_BET_ALIAS. Names outside these codes still form a group but with a
		// null hand label.
		String sql = "select case\n" +
				"          when name = 'RF' then 'ROYAL FLUSH'\n" + 
				"          when name = 'SF' then 'STRAIGHT FLUSH'\n" + 
				"          when name = 'PK' then '" + StudController.POKER_BET_ALIAS + "'\n" + 
				"          when name = 'FH' then 'FULL HOUSE'\n" + 
				"          when name = 'ST' then 'STRAIGHT'\n" + 
				"          when name = 'FL' then 'FLUSH'\n" + 
				"        end hand,\n" + 
				"        count(*) total,\n" + 
				"        sum(S.SUM) totalSum\n" + 
				"        from stud_payout S\n" + 
				"        join session SS on SS.ID = S.SESSION_ID\n" + 
				"        join dealer D on D.ID = SS.DEALER_ID\n" +
				filterObject.toSQL() +
				"        group by name\n" + 
				"        order by name";
		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql)) {
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(StudPayoutStat.class);
		}	
	}	

	public List<String> getStudDealTableList() {
        // Lists tables whose sessions recorded at least one stud deal.
        String sql = "SELECT DISTINCT SS.TABLE FROM STUD_DEAL S JOIN SESSION SS ON S.SESSION_ID = SS.ID ORDER BY SS.TABLE";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(String.class);
        }
	}	
	
	public List<String> getStudDealIPList() {
        // Lists IPs of sessions that recorded at least one stud deal.
        String sql = "SELECT DISTINCT SS.IP FROM STUD_DEAL T JOIN SESSION SS ON T.SESSION_ID = SS.ID ORDER BY IP";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(String.class);
        }
	}	
	
	public Integer getStudChangesCount(StudDealFilter filterObject) {
		// Counts filtered stud jackpot changes; unlike getStudChangesList it has no payout and
		// confirmer joins, so a filter naming P or C columns would only work in the list query.
		String sql = "SELECT COUNT(S.ID) FROM STUD_JACKPOT_CHANGES S JOIN SESSION SS ON S.SESSION_ID = SS.ID JOIN DEALER D ON SS.DEALER_ID = D.ID " + filterObject.toSQL(); 
        try (Connection connection = sql2o.open()) {
            return connection.createQuery(sql).executeScalar(Integer.class);
        }
	}
	
	public List<StudTotal> getStudTotalSum(StudDealFilter filterObject) {
		// Sums event amounts per event type over the filtered stud jackpot changes, one StudTotal
		// per type present.
		String sql = "SELECT EVENT_TYPE, SUM(EVENT_SUM) TOTAL_SUM FROM STUD_JACKPOT_CHANGES S " +
				"JOIN SESSION SS ON S.SESSION_ID = SS.ID " +
				"JOIN DEALER D ON SS.DEALER_ID = D.ID " +
				filterObject.toSQL() +
				"GROUP BY S.EVENT_TYPE;";
		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql)) {
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(StudTotal.class);
		}
	}

	public List<StudJackpotChanges> getStudChangesList(Integer limit, Integer offset, StudDealFilter filterObject) {
        // Pages stud jackpot changes newest first; the payout join matches only when the event
        // type is PAYOUT, and then the confirming dealer is joined, so CONFIRMATOR names are null
        // for every other event and for payouts with no confirmer.
        String sql = "SELECT S.*, D.FIRSTNAME AS SESSION_DEALER_FIRSTNAME, D.LASTNAME AS SESSION_DEALER_LASTNAME, " +
                     "SS.TABLE AS SESSION_TABLE, SS.IP AS SESSION_IP, " +
        			 "C.FIRSTNAME AS CONFIRMATOR_FIRSTNAME, C.LASTNAME AS CONFIRMATOR_LASTNAME " +
                     "FROM STUD_JACKPOT_CHANGES S " +
                     "JOIN SESSION SS ON S.SESSION_ID = SS.ID " +
                     "JOIN DEALER D ON SS.DEALER_ID = D.ID " +
        			 "LEFT JOIN STUD_PAYOUT P ON S.EVENT_ID = P.ID AND S.EVENT_TYPE = 'PAYOUT' " +
        			 "LEFT JOIN DEALER C ON P.CONFIRMED_BY = C.ID " +
                     filterObject.toSQL() +
                     "ORDER BY S.ID DESC OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY;";
        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.addParameter("offset", offset);
            query.addParameter("limit", limit);
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(StudJackpotChanges.class);
        }
	}

	public List<StudJackpotChanges> getAllStudChangesList(StudDealFilter filterObject) {
		// Same query as getStudChangesList without OFFSET and FETCH, returning every matching
		// change newest first.
		String sql = "SELECT S.*, D.FIRSTNAME AS SESSION_DEALER_FIRSTNAME, D.LASTNAME AS SESSION_DEALER_LASTNAME, " +
				"SS.TABLE AS SESSION_TABLE, SS.IP AS SESSION_IP, " +
				"C.FIRSTNAME AS CONFIRMATOR_FIRSTNAME, C.LASTNAME AS CONFIRMATOR_LASTNAME " +
				"FROM STUD_JACKPOT_CHANGES S " +
				"JOIN SESSION SS ON S.SESSION_ID = SS.ID " +
				"JOIN DEALER D ON SS.DEALER_ID = D.ID " +
				"LEFT JOIN STUD_PAYOUT P ON S.EVENT_ID = P.ID AND S.EVENT_TYPE = 'PAYOUT' " +
				"LEFT JOIN DEALER C ON P.CONFIRMED_BY = C.ID " +
				filterObject.toSQL() +
				"ORDER BY S.ID DESC;";
		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql)) {
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(StudJackpotChanges.class);
		}
	}

//---------------------------------------------------------------
	// chip set block

	public Integer getChipSetCount() {
		// Counts chip sets not marked deleted, pairing with getChipSetList for paging.
		String sql = "SELECT COUNT(ID) FROM CHIP_SET WHERE DELETED = FALSE";
		try (Connection connection = sql2o.open()) {
			return connection.createQuery(sql).executeScalar(Integer.class);
		}
	}

	public boolean createChipSet(ChipSet chipSet) {
		// Inserts a chip set with one count per denomination column plus the two CNG columns and
		// both timestamps; the DELETED flag is not set here, so a new set relies on the column's
		// database default to show up in the lists that require DELETED = FALSE.
		String sql = "INSERT INTO CHIP_SET(NAME, C50, C100, C200, C250, C500, C1000, C2000, C2500, C5000, C10000, C20000, C40000, C50000, C100000, C200000, C500000, CNG200, CNG500, CREATED_AT, UPDATED_AT) VALUES (:name, :c50, :c100, :c200, :c250, :c500, :c1000, :c2000, :c2500, :c5000, :c10000, :c20000, :c40000, :c50000, :c100000, :c200000, :c500000, :cng200, :cng500, :created_at, :updated_at)";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql)
						.addParameter("name", chipSet.getName()).addParameter("c50", chipSet.getC50())
						.addParameter("c100", chipSet.getC100()).addParameter("c200", chipSet.getC200())
						.addParameter("c250", chipSet.getC250()).addParameter("c500", chipSet.getC500())
						.addParameter("c1000", chipSet.getC1000()).addParameter("c2000", chipSet.getC2000())
						.addParameter("c2500", chipSet.getC2500()).addParameter("c5000", chipSet.getC5000())
						.addParameter("c10000", chipSet.getC10000()).addParameter("c20000", chipSet.getC20000())
						.addParameter("c40000", chipSet.getC40000()).addParameter("c50000", chipSet.getC50000())
						.addParameter("c100000", chipSet.getC100000()).addParameter("c200000", chipSet.getC200000())
						.addParameter("c500000", chipSet.getC500000()).addParameter("cng200", chipSet.getCng200())
						.addParameter("cng500", chipSet.getCng500()).addParameter("created_at", chipSet.getCreatedAt())
						.addParameter("updated_at", chipSet.getUpdatedAt())
						.executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}
	}

	public boolean updateChipSet(ChipSet chipSet) {
		// Overwrites every denomination count, the name and updated time of the chip set with this
		// id; creation time is left as stored.
		String sql = "UPDATE CHIP_SET SET NAME = :name, C50 = :c50, C100 = :c100, C200 = :c200, C250 = :c250, C500 = :c500, C1000 = :c1000, C2000 = :c2000, C2500 = :c2500, C5000 = :c5000, C10000 = :c10000, C20000 = :c20000, C40000 = :c40000, C50000 = :c50000, C100000 = :c100000, C200000 = :c200000, C500000 = :c500000, CNG200 = :cng200, CNG500 = :cng500, UPDATED_AT = :updated_at WHERE ID = :id";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql)
						.addParameter("name", chipSet.getName()).addParameter("c50", chipSet.getC50())
						.addParameter("c100", chipSet.getC100()).addParameter("c200", chipSet.getC200())
						.addParameter("c250", chipSet.getC250()).addParameter("c500", chipSet.getC500())
						.addParameter("c1000", chipSet.getC1000()).addParameter("c2000", chipSet.getC2000())
						.addParameter("c2500", chipSet.getC2500()).addParameter("c5000", chipSet.getC5000())
						.addParameter("c10000", chipSet.getC10000()).addParameter("c20000", chipSet.getC20000())
						.addParameter("c40000", chipSet.getC40000()).addParameter("c50000", chipSet.getC50000())
						.addParameter("c100000", chipSet.getC100000()).addParameter("c200000", chipSet.getC200000())
						.addParameter("c500000", chipSet.getC500000()).addParameter("cng200", chipSet.getCng200())
						.addParameter("cng500", chipSet.getCng500()).addParameter("updated_at", chipSet.getUpdatedAt())
						.addParameter("id", chipSet.getId())
						.executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}		
	}

	public boolean deleteChipSet(ChipSet chipSet) {
		// Soft delete: the row stays and is only flagged, which removes it from the count and list
		// queries that keep DELETED = FALSE rows.
		String sql = "UPDATE CHIP_SET SET DELETED = 1 WHERE ID = :id";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql)
			    .addParameter("id", chipSet.getId())
			    .executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}		
	}

	public List<ChipSet> getCompleteChipSetList() {
        // Returns all chip sets not marked deleted, unordered and unpaged.
        String sql = "SELECT * FROM CHIP_SET WHERE DELETED = FALSE";
        try (Connection connection = sql2o.open()) {
            Query query = connection.createQuery(sql);
            query
            .setAutoDeriveColumnNames(true)
            .setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(ChipSet.class);
        }
	}
	
	public List<ChipSet> getChipSetList(Integer limit, Integer offset) {
        // Pages non-deleted chip sets ordered by name, using the same OFFSET and FETCH form as the
        // other paged lists.
        String sql = "SELECT * FROM CHIP_SET WHERE DELETED = FALSE ORDER BY NAME OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY";
        try (Connection connection = sql2o.open()) {
            Query query = connection.createQuery(sql)
          .addParameter("offset", offset)
          .addParameter("limit", limit);
            query
            .setAutoDeriveColumnNames(true)
            .setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(ChipSet.class);
        }
	}
	
//---------------------------------------------------------------
	// cash closing block
	
	public boolean createCashClosing(CashClosing cashClosing) {
		// Stores one cash closing for a session: start and end counts for each chip denomination
		// and the two CNG columns, plus refCnt and the creation time. refCnt is quoted so its
		// mixed-case column name is matched exactly.
		String sql = "INSERT INTO CASH_CLOSING(SESSION_ID, C50START, C100START, C200START, C250START, C500START, C1000START, C2000START, C2500START, C5000START, C10000START, C20000START, C40000START, C50000START, C100000START, C200000START, C500000START, CNG200START, CNG500START, C50END, C100END, C200END, C250END, C500END, C1000END, C2000END, C2500END, C5000END, C10000END, C20000END, C40000END, C50000END, C100000END, C200000END, C500000END, CNG200END, CNG500END, \"refCnt\", CREATED_AT) VALUES (:session_id, :c50start, :c100start, :c200start, :c250start, :c500start, :c1000start, :c2000start, :c2500start, :c5000start, :c10000start, :c20000start, :c40000start, :c50000start, :c100000start, :c200000start, :c500000start, :cng200start, :cng500start, :c50end, :c100end, :c200end, :c250end, :c500end, :c1000end, :c2000end, :c2500end, :c5000end, :c10000end, :c20000end, :c40000end, :c50000end, :c100000end, :c200000end, :c500000end, :cng200end, :cng500end, :refCnt, :created_at)";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql).addParameter("session_id", cashClosing.getSession().getId())
						.addParameter("c50start", cashClosing.getC50start()).addParameter("c100start", cashClosing.getC100start())
						.addParameter("c200start", cashClosing.getC200start()).addParameter("c250start", cashClosing.getC250start())
						.addParameter("c500start", cashClosing.getC500start()).addParameter("c1000start", cashClosing.getC1000start())
						.addParameter("c2000start", cashClosing.getC2000start()).addParameter("c2500start", cashClosing.getC2500start())
						.addParameter("c5000start", cashClosing.getC5000start()).addParameter("c10000start", cashClosing.getC10000start())
						.addParameter("c20000start", cashClosing.getC20000start()).addParameter("c40000start", cashClosing.getC40000start())
						.addParameter("c50000start", cashClosing.getC50000start()).addParameter("c100000start", cashClosing.getC100000start())
						.addParameter("c200000start", cashClosing.getC200000start()).addParameter("c500000start", cashClosing.getC500000start())
						.addParameter("cng200start", cashClosing.getCng200start()).addParameter("cng500start", cashClosing.getCng500start())
						.addParameter("c50end", cashClosing.getC50end()).addParameter("c100end", cashClosing.getC100end())
						.addParameter("c200end", cashClosing.getC200end()).addParameter("c250end", cashClosing.getC250end())
						.addParameter("c500end", cashClosing.getC500end()).addParameter("c1000end", cashClosing.getC1000end())
						.addParameter("c2000end", cashClosing.getC2000end()).addParameter("c2500end", cashClosing.getC2500end())
						.addParameter("c5000end", cashClosing.getC5000end()).addParameter("c10000end", cashClosing.getC10000end())
						.addParameter("c20000end", cashClosing.getC20000end()).addParameter("c40000end", cashClosing.getC40000end())
						.addParameter("c50000end", cashClosing.getC50000end()).addParameter("c100000end", cashClosing.getC100000end())
						.addParameter("c200000end", cashClosing.getC200000end()).addParameter("c500000end", cashClosing.getC500000end())
						.addParameter("cng200end", cashClosing.getCng200end()).addParameter("cng500end", cashClosing.getCng500end())
						.addParameter("refCnt", cashClosing.getRefCnt())
						.addParameter("created_at", cashClosing.getCreatedAt())
						.executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}
	}
	
	public CashClosing getCashClosing(CashClosingFilter filterObject) {
        // Returns the newest cash closing that matches the filter, mapped with its session table,
        // IP, type and dealer names, or null if none matches.
        String sql = "SELECT S.*, D.FIRSTNAME AS SESSION_DEALER_FIRSTNAME, D.LASTNAME AS SESSION_DEALER_LASTNAME, " +
                "SS.TABLE AS SESSION_TABLE, SS.IP AS SESSION_IP, SS.TYPE AS SESSION_TYPE " +
                "FROM CASH_CLOSING S " +
                "JOIN SESSION SS ON S.SESSION_ID = SS.ID " +
                "JOIN DEALER D ON SS.DEALER_ID = D.ID " +
                filterObject.toSQL() +
                "ORDER BY S.ID DESC OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY;";
        try (Connection connection = sql2o.open()) {
            // Offset 0 and limit 1 keep only the highest-id row of the descending order.
            Query query = connection.createQuery(sql).addParameter("offset", 0)
          .addParameter("limit", 1);
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetchFirst(CashClosing.class);
        }
	}
	
	public ChipSet getChipSetById(Integer chipSetId) {
        // Loads one chip set by id without checking DELETED, so a soft-deleted set is still
        // returned; a missing id gives null.
        String sql = "SELECT * FROM CHIP_SET WHERE ID = :id";
        try (Connection connection = sql2o.open()) {
            Query query = connection.createQuery(sql).addParameter("id", chipSetId);
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetchFirst(ChipSet.class);
        }
	}	
	
//---------------------------------------------------------------
	// settings block

	public long loadPropertyOrDefaultLong(String propertyName, long defaultValue) {
		// Any failure, whether from the query or from parsing the value, returns the default; for
		// example a stored value "abc" or a missing row both give defaultValue.
		try {
			String sql = "SELECT S.VALUE FROM SETTINGS S WHERE NAME = :name;";
			try (Connection connection = sql2o.open()) {
				Query query = connection.createQuery(sql).addParameter("name", propertyName);
				String result = query.executeScalar(String.class);
				// A row whose value is SQL NULL is treated like a missing row.
				return result != null ? Long.parseLong(result) : defaultValue;
			}
		} catch (Throwable ex) {
			return defaultValue;
		}
	}
	
	public boolean updateProperty(String propertyName, String propertyValue) {
		// Replaces a setting by deleting every row with that name and inserting one new row; both
		// run in one transaction, so a failed insert rolls the delete back and the old value
		// stays.
		String sqlDelete = "DELETE FROM SETTINGS WHERE name = :name; ";
		String sqlInsert = "INSERT INTO SETTINGS (name, value) VALUES(:name,:value);";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sqlDelete)
					.addParameter("name", propertyName)
					.executeUpdate();
				connection.createQuery(sqlInsert).addParameter("name", propertyName)
						.addParameter("value", propertyValue)
						.executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}
	}
	
	/**
	 * Applies the classpath changelog dbschema/dbchangelog.xml to the database behind this
	 * factory; this needs to run before the other methods can find their tables.
	 */
	public void initDatabaseTables() {
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				// Liquibase is given the JDBC connection of the open transaction, so its changes
				// run on that connection and the commit below follows them.
				Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection.getJdbcConnection()));
				Liquibase liquibase = new Liquibase("dbschema/dbchangelog.xml", new ClassLoaderResourceAccessor(), database);
				liquibase.update(new Contexts(), new LabelExpression());
			} catch (LiquibaseException ex) {
				// A Liquibase failure rolls back and is rethrown unchecked, so start-up fails
				// loudly instead of continuing with an incomplete schema.
				connection.rollback();
				throw new RuntimeException(ex);
			}
			connection.commit();
		}		
	}
	
//---------------------------------------------------------------
	// mystery jackpot block
	
	public MysterySettings getMysterySettings() {
		// Reads the mystery jackpot settings row with the highest id; updateMysterySettings
		// appends rows, so this is the latest saved version.
		String sql = "SELECT * FROM MYSTERY_SETTINGS S ORDER BY S.ID DESC OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY;";

		try (Connection connection = sql2o.open()) {
			Query query = connection.createQuery(sql).addParameter("offset", 0)
					 .addParameter("limit", 1);
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			MysterySettings mysterySettings =  query.executeAndFetchFirst(MysterySettings.class);
			// With no saved settings a freshly constructed MysterySettings is returned, so callers
			// get an object, never null.
			if (mysterySettings == null) {
				mysterySettings = new MysterySettings();
			}
			return mysterySettings;
		}
	}
	
	public boolean updateMysterySettings(MysterySettings mysterySettings) {
		// Saves settings as a new row instead of updating in place, keeping earlier versions;
		// getMysterySettings then picks this row up as the newest.
		String sql = "INSERT INTO MYSTERY_SETTINGS "
				+ "(initial_minor_jackpot,initial_medium_jackpot,initial_major_jackpot,minor_inc,medium_inc,major_inc,"
				+ "minor_appearance,medium_appearance,major_appearance,bet,currency,winning_message_delay,winning_message,created_at) "
				+ "VALUES (:initial_minor_jackpot,:initial_medium_jackpot,:initial_major_jackpot,:minor_inc,:medium_inc,:major_inc,"
				+ ":minor_appearance,:medium_appearance,:major_appearance,:bet,:currency,:winning_message_delay,:winning_message,:created_at);";

		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql)
					.addParameter("initial_minor_jackpot", mysterySettings.getInitialMinorJackpot())
					.addParameter("initial_medium_jackpot", mysterySettings.getInitialMediumJackpot())
					.addParameter("initial_major_jackpot", mysterySettings.getInitialMajorJackpot())
					.addParameter("minor_inc", mysterySettings.getMinorInc())
					.addParameter("medium_inc", mysterySettings.getMediumInc())
					.addParameter("major_inc", mysterySettings.getMajorInc())
					.addParameter("minor_appearance", mysterySettings.getMinorAppearance())
					.addParameter("medium_appearance", mysterySettings.getMediumAppearance())
					.addParameter("major_appearance", mysterySettings.getMajorAppearance())
					.addParameter("bet", mysterySettings.getBet())
					.addParameter("currency", mysterySettings.getCurrency())
					.addParameter("winning_message_delay", mysterySettings.getWinningMessageDelay())
					.addParameter("winning_message", mysterySettings.getWinningMessage())
					.addParameter("created_at", mysterySettings.getCreatedAt())
					.executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}
	}		
	
	public MysteryChanges loadRecentMysteryChanges() {
		// Returns the mystery change with the highest id, or null when none has been logged.
		String sql = "SELECT * FROM MYSTERY_CHANGES  C ORDER BY C.ID DESC OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY;";

		try (Connection connection = sql2o.open()) {
			Query query = connection.createQuery(sql).addParameter("offset", 0)
					 .addParameter("limit", 1);
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetchFirst(MysteryChanges.class);
		}
	}
	
	public boolean addMysteryChanges(MysteryChanges mysteryChanges) {
		// Appends one mystery change row with the event, its amount and details, the three jackpot
		// values, and the table, box, win type, win sum and bet count; returns false after a
		// rollback on failure.
		String sql = "INSERT INTO MYSTERY_CHANGES "
				+ "(created_at,event_type,event_sum,event_details,minor_value,medium_value,major_value,table_number,win_box,win_type,win_sum,bet_count) "
				+ "VALUES (:created_at,:event_type,:event_sum,:event_details,:minor_value,:medium_value,:major_value,:table_number,:win_box,:win_type,:win_sum,:bet_count);";

		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql)
					.addParameter("created_at", mysteryChanges.getCreatedAt())
					.addParameter("event_type", mysteryChanges.getEventType())
					.addParameter("event_sum", mysteryChanges.getEventSum())
					.addParameter("event_details", mysteryChanges.getEventDetails())
					.addParameter("minor_value", mysteryChanges.getMinorValue())
					.addParameter("medium_value", mysteryChanges.getMediumValue())
					.addParameter("major_value", mysteryChanges.getMajorValue())
					.addParameter("table_number", mysteryChanges.getTableNumber())
					.addParameter("win_box", mysteryChanges.getWinBox())
					.addParameter("win_type", mysteryChanges.getWinType())
					.addParameter("win_sum", mysteryChanges.getWinSum())
					.addParameter("bet_count", mysteryChanges.getBetCount())
					.executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}
	}
	
	public List<MysteryTableStat> getMysteryTableStat(MysteryFilter mysteryFilter) {
		// Aggregates filtered mystery changes per table: BET events give the game count and total
		// in, PAYOUT events total out, and win types are counted per tier. COALESCE turns sums
		// with no matching rows into 0, so a table with bets of 100 and 50 and one payout of 30
		// gets in 150, out 30 and in-out 120, and a table with no payouts shows 0 out instead of
		// null.
		String sql = "SELECT table_number as table_number,"
				+ "COUNT(CASE WHEN event_type = 'BET' THEN 1 END) as game_count,"
				+ "COALESCE(SUM(CASE WHEN event_type = 'BET' THEN event_sum END), 0) as total_in,"
				+ "COALESCE(SUM(CASE WHEN event_type = 'PAYOUT' THEN event_sum END), 0) as total_out,"
				+ "COALESCE(SUM(CASE WHEN event_type = 'BET' THEN event_sum END), 0) - COALESCE(SUM(CASE WHEN event_type = 'PAYOUT' THEN event_sum END), 0) as total_in_out,"
				+ "COUNT(CASE WHEN win_type = 'MINOR' THEN 1 END) as minor_count,"
				+ "COUNT(CASE WHEN win_type = 'MEDIUM' THEN 1 END) as medium_count,"
				+ "COUNT(CASE WHEN win_type = 'MAJOR' THEN 1 END) as major_count "
				+ "FROM mystery_changes SS "
				+ mysteryFilter.toSQL()
				+ "GROUP BY SS.table_number "
				+ "ORDER BY SS.table_number;";

        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(MysteryTableStat.class);
        }		
	}
	
	public List<MysteryChanges> getMysteryChangesList(Integer limit, Integer offset, MysteryFilter mysteryFilter) {
		// Pages mystery changes newest first; there is no join, so the filter can only reference
		// SS, which is the mystery changes table here.
		String sql = "SELECT SS.* FROM MYSTERY_CHANGES SS "
				+ mysteryFilter.toSQL() +
				"ORDER BY SS.ID DESC OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY;";

        try (Connection connection = sql2o.open();
             Query query = connection.createQuery(sql)) {
            query.addParameter("offset", offset);
            query.addParameter("limit", limit);
            query.setAutoDeriveColumnNames(true);
            query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
            return query.executeAndFetch(MysteryChanges.class);
        }
	}
	
	public Integer getMysteryChangesCount(MysteryFilter mysteryFilter) {
		// Counts mystery changes matching the same filter used by getMysteryChangesList.
		String sql = "SELECT COUNT(SS.ID) FROM MYSTERY_CHANGES SS " + mysteryFilter.toSQL(); 
        try (Connection connection = sql2o.open()) {
            return connection.createQuery(sql).executeScalar(Integer.class);
        }
	}	
	
//---------------------------------------------------------------
	// Niu-Niu block

	public Long createNiuNiuDeal(NiuNiuDeal niuNiuDeal) {
		// Stores a Niu-Niu deal and returns its generated id, or null on failure; a null deleted
		// flag is stored as false so the deal shows up in the queries that require DELETED =
		// FALSE.
		String sql = "INSERT INTO NIU_NIU_DEAL(SESSION_ID, CREATED_AT, BONUS_BET_COUNT, DELETED) VALUES (:session_id, :created_at, :bonus_bet_count, :deleted)";
		Long eventId = null;
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				eventId = connection.createQuery(sql).addParameter("session_id", niuNiuDeal.getSession().getId())
						.addParameter("created_at", niuNiuDeal.getCreatedAt())
						.addParameter("bonus_bet_count", niuNiuDeal.getBonusBetCount())
						.addParameter("deleted", niuNiuDeal.getDeleted() != null ? niuNiuDeal.getDeleted() : false)
						.executeUpdate()
						.getKey(Long.class);
			} catch (Exception ex) {
				connection.rollback();
				return null;
			}
			connection.commit();
			return eventId;
		}
	}

	public Long createNiuNiuPayout(NiuNiuPayout niuNiuPayout) {
		// Stores a Niu-Niu payout and returns its generated id, or null on failure; a missing
		// confirming dealer becomes a null CONFIRMED_BY and a null deleted flag becomes false.
		String sql = "INSERT INTO NIU_NIU_PAYOUT(SESSION_ID, CREATED_AT, NAME, SUM, CONFIRMED_BY, DELETED) VALUES (:session_id, :created_at, :name, :sum, :confirmed_by, :deleted)";
		Long eventId = null;
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				eventId = connection.createQuery(sql).addParameter("session_id", niuNiuPayout.getSession().getId())
						.addParameter("created_at", niuNiuPayout.getCreatedAt())
						.addParameter("name", niuNiuPayout.getName())
						.addParameter("sum", niuNiuPayout.getSum())
						.addParameter("confirmed_by", niuNiuPayout.getConfirmedBy() == null ? null : niuNiuPayout.getConfirmedBy().getId())
						.addParameter("deleted", niuNiuPayout.getDeleted() != null ? niuNiuPayout.getDeleted() : false)
						.executeUpdate()
						.getKey(Long.class);
			} catch (Exception ex) {
				connection.rollback();
				return null;
			}
			connection.commit();
			return eventId;
		}
	}

	public boolean createNiuNiuJackpotChanges(NiuNiuJackpotChanges niuNiuJackpotChanges) {
		// Appends one Niu-Niu jackpot change with its event id, type, details, amount and four
		// progressive values; the deleted flag defaults to false as in the other Niu-Niu inserts.
		String sql = "INSERT INTO NIU_NIU_JACKPOT_CHANGES(SESSION_ID, CREATED_AT, EVENT_ID, EVENT_TYPE, EVENT_DETAILS, EVENT_SUM, RF_PROGRESSIVE_VALUE, SF_PROGRESSIVE_VALUE, FOK_PROGRESSIVE_VALUE, UNN_PROGRESSIVE_VALUE, DELETED) VALUES (:session_id, :created_at, :event_id, :event_type, :event_details, :event_sum, :rf_progressive_value, :sf_progressive_value, :fok_progressive_value, :unn_progressive_value, :deleted)";
		try (Connection connection = sql2o.beginTransaction()) {
			try {
				connection.createQuery(sql).addParameter("session_id", niuNiuJackpotChanges.getSession().getId())
						.addParameter("created_at", niuNiuJackpotChanges.getCreatedAt())
						.addParameter("event_id", niuNiuJackpotChanges.getEventId())
						.addParameter("event_type", niuNiuJackpotChanges.getEventType())
						.addParameter("event_details", niuNiuJackpotChanges.getEventDetails())
						.addParameter("event_sum", niuNiuJackpotChanges.getEventSum())
						.addParameter("rf_progressive_value", niuNiuJackpotChanges.getRfProgressiveValue())
						.addParameter("sf_progressive_value", niuNiuJackpotChanges.getSfProgressiveValue())
						.addParameter("fok_progressive_value", niuNiuJackpotChanges.getFokProgressiveValue())
						.addParameter("unn_progressive_value", niuNiuJackpotChanges.getUnnProgressiveValue())
						.addParameter("deleted", niuNiuJackpotChanges.getDeleted() != null ? niuNiuJackpotChanges.getDeleted() : false)
						.executeUpdate();
			} catch (Exception ex) {
				connection.rollback();
				return false;
			}
			connection.commit();
			return true;
		}
	}	

	public NiuNiuJackpotChanges loadLastNiuNiuJackpotChanges() {
		// Returns the newest Niu-Niu jackpot change not marked deleted, skipping flagged rows even
		// if they have a higher id; null when none remain.
		String sql = "SELECT * FROM NIU_NIU_JACKPOT_CHANGES WHERE DELETED = FALSE ORDER BY ID DESC OFFSET 0 ROWS FETCH NEXT 1 ROWS ONLY";
		try (Connection con = sql2o.open()) {
			Query query = con.createQuery(sql);
			query
					.setAutoDeriveColumnNames(true)
					.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetchFirst(NiuNiuJackpotChanges.class);
		}
	}

	public List<NiuNiuPayoutStat> getNiuNiuPayoutStat(NiuNiuDealFilter filterObject) {
		// Totals non-deleted Niu-Niu payouts per hand code and maps RF, SF, FOK and UNN to hand
		// names. The filter fragment follows an existing WHERE condition here, so it has to extend
		// that condition instead of opening a new one.
		String sql = "SELECT CASE WHEN name = 'RF' THEN 'ROYAL FLUSH' WHEN name = 'SF' THEN 'STRAIGHT FLUSH' WHEN name = 'FOK' THEN 'FOUR OF A KIND' WHEN name = 'UNN' THEN 'ULTIMATE NIU NIU' END hand, COUNT(*) total, SUM(S.SUM) totalSum FROM NIU_NIU_PAYOUT S JOIN SESSION SS ON SS.ID = S.SESSION_ID JOIN DEALER D ON D.ID = SS.DEALER_ID WHERE S.DELETED = FALSE " + filterObject.toSQL() + " GROUP BY name ORDER BY name";

		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql)) {
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(NiuNiuPayoutStat.class);
		}
	}

	public List<String> getNiuNiuDealTableList() {
		// Lists tables whose sessions recorded at least one non-deleted Niu-Niu deal.
		String sql = "SELECT DISTINCT SS.TABLE FROM NIU_NIU_DEAL S JOIN SESSION SS ON S.SESSION_ID = SS.ID WHERE S.DELETED = FALSE ORDER BY SS.TABLE";
		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql)) {
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(String.class);
		}
	}

	public List<String> getNiuNiuDealIPList() {
		// Lists IPs of sessions that recorded at least one non-deleted Niu-Niu deal.
		String sql = "SELECT DISTINCT SS.IP FROM NIU_NIU_DEAL T JOIN SESSION SS ON T.SESSION_ID = SS.ID WHERE T.DELETED = FALSE ORDER BY IP";
		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql)) {
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(String.class);
		}
	}

	public List<NiuNiuTotal> getNiuNiuTotalSum(NiuNiuDealFilter filterObject) {
		// Sums event amounts per event type over non-deleted Niu-Niu jackpot changes, with the
		// filter appended after the DELETED condition.
		String sql = "SELECT EVENT_TYPE, SUM(EVENT_SUM) TOTAL_SUM FROM NIU_NIU_JACKPOT_CHANGES S JOIN SESSION SS ON S.SESSION_ID = SS.ID JOIN DEALER D ON SS.DEALER_ID = D.ID WHERE S.DELETED = FALSE " + filterObject.toSQL() + "GROUP BY S.EVENT_TYPE";
		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql)) {
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(NiuNiuTotal.class);
		}
	}

	public List<NiuNiuJackpotChanges> getNiuNiuChangesList(Integer limit, Integer offset, NiuNiuDealFilter filterObject, String eventType) {
		// The query is assembled piece by piece because the event type condition and its bound
		// parameter are both optional.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT S.*, ");
		sql.append("D.FIRSTNAME AS SESSION_DEALER_FIRSTNAME, D.LASTNAME AS SESSION_DEALER_LASTNAME, ");
		sql.append("SS.TABLE AS SESSION_TABLE, ");
		sql.append("SS.IP AS SESSION_IP, ");
		sql.append("C.FIRSTNAME AS CONFIRMATOR_FIRSTNAME, C.LASTNAME AS CONFIRMATOR_LASTNAME ");
		sql.append("FROM NIU_NIU_JACKPOT_CHANGES S ");
		sql.append("JOIN SESSION SS ON S.SESSION_ID = SS.ID ");
		sql.append("JOIN DEALER D ON SS.DEALER_ID = D.ID ");
		sql.append("LEFT JOIN NIU_NIU_PAYOUT P ON S.EVENT_ID = P.ID AND S.EVENT_TYPE = 'PAYOUT' ");
		sql.append("LEFT JOIN DEALER C ON P.CONFIRMED_BY = C.ID ");
		// The DELETED condition opens the WHERE clause, so the filter fragment and the event type
		// clause below are appended after it.
		sql.append("WHERE S.DELETED = FALSE ");
		sql.append(filterObject.toSQL());
		
		// A null or empty eventType adds nothing; "Total" in any letter case keeps only PAYOUT
		// events; any other value must equal EVENT_DETAILS exactly and is passed as a bound
		// parameter.
		if (eventType != null && !eventType.isEmpty()) {
			if ("Total".equalsIgnoreCase(eventType)) {
				sql.append(" AND S.EVENT_TYPE = 'PAYOUT' ");
			} else {
				sql.append(" AND S.EVENT_DETAILS = :eventType ");
			}
		}
		// With offset 0 and limit 25, the result is the 25 newest matching changes.
		sql.append("ORDER BY S.ID DESC OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY");
		
		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql.toString())) {
			query.addParameter("offset", offset);
			query.addParameter("limit", limit);
			
			// Repeats the test that added :eventType, so the parameter is bound only when the
			// placeholder is in the SQL and never when it is missing.
			if (eventType != null && !eventType.isEmpty() && !"Total".equalsIgnoreCase(eventType)) {
				query.addParameter("eventType", eventType);
			}
			
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(NiuNiuJackpotChanges.class);
		}
	}

	public Integer getNiuNiuChangesCount(NiuNiuDealFilter filterObject, String eventType) {
		StringBuilder sql = new StringBuilder();
		// Counts with the same joins, DELETED condition, filter and eventType rules as
		// getNiuNiuChangesList, so the total matches the rows that list pages through.
		sql.append("SELECT COUNT(*) ");
		sql.append("FROM NIU_NIU_JACKPOT_CHANGES S ");
		sql.append("JOIN SESSION SS ON S.SESSION_ID = SS.ID ");
		sql.append("JOIN DEALER D ON SS.DEALER_ID = D.ID ");
		sql.append("LEFT JOIN NIU_NIU_PAYOUT P ON S.EVENT_ID = P.ID AND S.EVENT_TYPE = 'PAYOUT' ");
		sql.append("LEFT JOIN DEALER C ON P.CONFIRMED_BY = C.ID ");
		sql.append("WHERE S.DELETED = FALSE ");
		sql.append(filterObject.toSQL());
		
		// Must stay in step with the list query's eventType branch, or the paging total would
		// count a different set of rows.
		if (eventType != null && !eventType.isEmpty()) {
			if ("Total".equalsIgnoreCase(eventType)) {
				sql.append(" AND S.EVENT_TYPE = 'PAYOUT' ");
			} else {
				sql.append(" AND S.EVENT_DETAILS = :eventType ");
			}
		}
		
		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql.toString())) {
			
			// Bound only for a non-empty eventType other than Total, the one case where the
			// :eventType placeholder was appended.
			if (eventType != null && !eventType.isEmpty() && !"Total".equalsIgnoreCase(eventType)) {
				query.addParameter("eventType", eventType);
			}
			
			return query.executeScalar(Integer.class);
		}
	}

	public List<NiuNiuJackpotChanges> getAllNiuNiuChangesList(NiuNiuDealFilter filterObject) {
		// Unpaged form of the Niu-Niu change list: every non-deleted change matching the filter,
		// newest first, with confirmer names filled only for confirmed payouts; it takes no
		// eventType.
		String sql = "SELECT S.*, D.FIRSTNAME AS SESSION_DEALER_FIRSTNAME, D.LASTNAME AS SESSION_DEALER_LASTNAME, SS.TABLE AS SESSION_TABLE, SS.IP AS SESSION_IP, C.FIRSTNAME AS CONFIRMATOR_FIRSTNAME, C.LASTNAME AS CONFIRMATOR_LASTNAME FROM NIU_NIU_JACKPOT_CHANGES S JOIN SESSION SS ON S.SESSION_ID = SS.ID JOIN DEALER D ON SS.DEALER_ID = D.ID LEFT JOIN NIU_NIU_PAYOUT P ON S.EVENT_ID = P.ID AND S.EVENT_TYPE = 'PAYOUT' LEFT JOIN DEALER C ON P.CONFIRMED_BY = C.ID WHERE S.DELETED = FALSE " + filterObject.toSQL() + "ORDER BY S.ID DESC";

		try (Connection connection = sql2o.open();
			 Query query = connection.createQuery(sql)) {
			query.setAutoDeriveColumnNames(true);
			query.setResultSetHandlerFactoryBuilder(new SfmResultSetHandlerFactoryBuilder());
			return query.executeAndFetch(NiuNiuJackpotChanges.class);
		}
	}
	
}
