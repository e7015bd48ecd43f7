/*
 * Serves the HTTP routes for a stud poker jackpot. Bonus bets raise two progressive jackpots,
 * Royal Flush (RF) and Straight Flush (SF), and a payout of either resets it to its configured
 * start value. The other routes report statistics, totals and the change log, read and update the
 * settings, and export the log as CSV. The deal and payout routes change the progressive fields
 * while holding this controller's lock, and each change writes one StudJackpotChanges row with the
 * values that result. The constructor restores the progressives from the last such row. A payout
 * of RF or SF also publishes a winning message in jackpotMessage, which a timer clears after
 * winMessageDelay seconds.
 */
package com.norvonex.statistics.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.filter.impl.StudDealFilter;
import com.norvonex.statistics.model.Session;
import com.norvonex.statistics.model.StudDeal;
import com.norvonex.statistics.model.StudJackpotChanges;
import com.norvonex.statistics.model.StudJackpotData;
import com.norvonex.statistics.model.StudPayout;
import com.norvonex.statistics.model.StudPayoutStat;
import com.norvonex.statistics.model.StudPayouts;
import com.norvonex.statistics.model.StudTotal;
import com.norvonex.statistics.util.CSVHelper;
import com.norvonex.statistics.util.RequestHelper;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.Route;

/**
 * One instance serves every request, so its fields are shared state. The settings fields mirror
 * stored properties, and the two progressive fields hold the live jackpot amounts.
 */
public class StudController {

    private static final Logger log = LoggerFactory.getLogger(StudController.class);
    DAO dao;
    /**
     * Current Royal Flush progressive in cents, as the division by 100.0 when it is formatted
     * shows. It grows with each stored BET and falls back to initialRfProgressive when RF is paid
     * out.
     */
    Long rfProgressiveValue;
    /**
     * Current Straight Flush progressive in cents. It follows the same rules as
     * rfProgressiveValue, using incSfPercentage and initialSfProgressive.
     */
    Long sfProgressiveValue;
    public static final Long coefficient = 5000L;

    /**
     * Used as the grouping separator by both formatters whatever the default locale's separator
     * is.
     */
    private static final char THOUSANDS_SEPARATOR = ',';

    /**
     * Fallbacks that initJackpotValues uses when a property is not stored. Amounts are in cents,
     * so 500000 is displayed as 5,000.
     */
    public static final long DEFAULT_INITIAL_RF_PROGRESSIVE = 500000L;
    public static final long DEFAULT_INITIAL_SF_PROGRESSIVE = 100000L;
    public static final long DEFAULT_PK_JACKPOT = 25000L;
    public static final long DEFAULT_FH_JACKPOT = 10000L;
    public static final long DEFAULT_FL_JACKPOT = 5000L;
    public static final long DEFAULT_ST_JACKPOT = 2500L;

    public static final long DEFAULT_BONUS_BET = 100L;          // in cents
    public static final long DEFAULT_INC_RF_PERCENTAGE = 10L;   // RF percentage to increase by BET sum
    public static final long DEFAULT_INC_SF_PERCENTAGE = 10L;   // SF percentage to increase by BET sum

    public static final int DEFAULT_WIN_MESSAGE_DELAY = 10;     // Seconds to show popup message of RF SF winning

    /**
     * Hand name of the four-of-a-kind statistics row. HAND_TYPE_SORT_MAP reads this value once,
     * when the class is initialized.
     */
    public static String POKER_BET_ALIAS = "4 OF A KIND";

    /**
     * Current settings, overwritten from stored properties by initJackpotValues in the constructor
     * and after a successful settings update.
     */
    public long initialRfProgressive = DEFAULT_INITIAL_RF_PROGRESSIVE;
    public long initialSfProgressive = DEFAULT_INITIAL_SF_PROGRESSIVE;
    public long pkJackpot = DEFAULT_PK_JACKPOT;
    public long fhJackpot = DEFAULT_FH_JACKPOT;
    public long flJackpot = DEFAULT_FL_JACKPOT;
    public long stJackpot = DEFAULT_ST_JACKPOT;
    public long bonusBet = DEFAULT_BONUS_BET;
    public long incRfPercentage = DEFAULT_INC_RF_PERCENTAGE;
    public long incSfPercentage = DEFAULT_INC_SF_PERCENTAGE;
    public long winMessageDelay = DEFAULT_WIN_MESSAGE_DELAY;

    /**
     * Text of the active winning popup. It is written by the payout route and by the timer thread
     * and read by serveUpdate, hence volatile. Null or empty means that no popup is active.
     */
    volatile String jackpotMessage;

    // format amounts with cents
    DecimalFormat formatter;

    // format amounts without cents
    DecimalFormat formatterNoCents;

    /**
     * Display rank of each hand, with 1 shown first. Collectors.toMap throws IllegalStateException
     * at class initialization if POKER_BET_ALIAS equals one of the other five names.
     */
    private static Map<String, Integer> HAND_TYPE_SORT_MAP = Stream.of(new AbstractMap.SimpleImmutableEntry<>("ROYAL FLUSH", 1),
        new AbstractMap.SimpleImmutableEntry<>("STRAIGHT FLUSH", 2),
        new AbstractMap.SimpleImmutableEntry<>(POKER_BET_ALIAS, 3),
        new AbstractMap.SimpleImmutableEntry<>("FULL HOUSE", 4),
        new AbstractMap.SimpleImmutableEntry<>("STRAIGHT", 5),
        new AbstractMap.SimpleImmutableEntry<>("FLUSH", 6)
    ).collect(Collectors.toMap(AbstractMap.SimpleImmutableEntry::getKey, AbstractMap.SimpleImmutableEntry::getValue));

    /**
     * Orders stat rows by rank. Every row being sorted must carry one of the six mapped names,
     * because an unmapped name yields a null rank and the comparison then throws
     * NullPointerException.
     */
    private static Comparator<StudPayoutStat> compareByHandType = Comparator.comparing(o -> HAND_TYPE_SORT_MAP.get(o.getHand()));

    /**
     * Settings are loaded before the progressives because the fallback for a store without change
     * rows is the freshly loaded initial values. When a row exists, the progressives continue from
     * its values instead.
     */
    public StudController(DAO dao) {
        this.dao = dao;
        initJackpotValues();

        StudJackpotChanges studJackpot = this.dao.loadLastStudJackpotChanges();
        if (studJackpot == null) {
            rfProgressiveValue = initialRfProgressive;
            sfProgressiveValue = initialSfProgressive;
        } else {
            rfProgressiveValue = studJackpot.getRfProgressiveValue();
            sfProgressiveValue = studJackpot.getSfProgressiveValue();
        }

        // Both separators are pinned, so 1256443 cents formats as "12,564.43" with formatter and
        // "12,564" with formatterNoCents. A value under one unit, such as 50 cents, formats as
        // ".50" because the pattern's integer digits are optional.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(THOUSANDS_SEPARATOR);
        symbols.setDecimalSeparator('.');

        formatter = new DecimalFormat("###,###.00", symbols);
        formatterNoCents = new DecimalFormat("###,###", symbols);
    }

    /**
     * Re-reads all ten settings, each falling back to its DEFAULT_ constant. It does not touch the
     * live progressive values.
     */
    private void initJackpotValues() {
        initialRfProgressive = dao.loadPropertyOrDefaultLong("INITIAL_RF_PROGRESSIVE", DEFAULT_INITIAL_RF_PROGRESSIVE);
        initialSfProgressive = dao.loadPropertyOrDefaultLong("INITIAL_SF_PROGRESSIVE", DEFAULT_INITIAL_SF_PROGRESSIVE);
        pkJackpot = dao.loadPropertyOrDefaultLong("PK_JACKPOT", DEFAULT_PK_JACKPOT);
        fhJackpot = dao.loadPropertyOrDefaultLong("FH_JACKPOT", DEFAULT_FH_JACKPOT);
        flJackpot = dao.loadPropertyOrDefaultLong("FL_JACKPOT", DEFAULT_FL_JACKPOT);
        stJackpot = dao.loadPropertyOrDefaultLong("ST_JACKPOT", DEFAULT_ST_JACKPOT);
        bonusBet = dao.loadPropertyOrDefaultLong("BONUS_BET", DEFAULT_BONUS_BET);
        incRfPercentage = dao.loadPropertyOrDefaultLong("INC_RF_PERCENTAGE", DEFAULT_INC_RF_PERCENTAGE);
        incSfPercentage = dao.loadPropertyOrDefaultLong("INC_SF_PERCENTAGE", DEFAULT_INC_SF_PERCENTAGE);
        winMessageDelay = dao.loadPropertyOrDefaultLong("WIN_MESSAGE_DELAY", DEFAULT_WIN_MESSAGE_DELAY);
    }

    /**
     * Registers a stud deal for a "jp" session and increases the progressives by its bonus bets.
     * body: StudDeal JSON with the session and "bonusBetCount"
     */
    public Route serveDealCreate = (request, response) -> {
        log.info("Stud result request received from {} : {}", request.ip(), request.body());
        Gson gson = new GsonBuilder().create();
        StudDeal studDeal = gson.fromJson(request.body(), StudDeal.class);
        Map<String, Object> responseMap = new HashMap<>();

        // The session is looked up by the id sent in the body, and the stored session, not the
        // posted one, is attached to the change row.
        Session session = dao.getSession(studDeal.getSession().getId());

        // Only sessions of type "jp" take part in the jackpot. Any other session, or an unknown
        // id, is answered with result false and nothing is stored.
        if (session != null && "jp".equals(session.getType())) {
            studDeal.setCreatedAt(new Timestamp(System.currentTimeMillis()));

            // A null id means the deal was not stored.
            Long eventId = dao.createStudDeal(studDeal);

            //once BET comes, we increase both progressives SF (Straight Flush) and RF (Royal Flush) by the configured percentage
            Long betSum = bonusBet * studDeal.getBonusBetCount();
            if (eventId != null) { // a deal that was not stored raises nothing
                // The lock makes the read-modify-write of both progressives atomic with the payout
                // route, so the values in each change row follow the real sequence of events.
                synchronized (StudController.this) {
                    // Integer arithmetic in cents. With bonusBet 100, 3 bonus bets and 10 percent,
                    // betSum is 300 and each progressive grows by 30. A betSum of 5 at 10 percent
                    // adds 0 because the division truncates.
                    rfProgressiveValue += betSum * incRfPercentage / 100;
                    sfProgressiveValue += betSum * incSfPercentage / 100;

                    StudJackpotChanges studJackpotChanges = new StudJackpotChanges();
                    studJackpotChanges.setEventType("BET");
                    studJackpotChanges.setEventId(eventId);
                    studJackpotChanges.setEventSum(betSum);
                    studJackpotChanges.setCreatedAt(studDeal.getCreatedAt());
                    studJackpotChanges.setSession(session);
                    // The row stores the values after the increase, which is the snapshot the
                    // constructor resumes from after a restart.
                    studJackpotChanges.setRfProgressiveValue(rfProgressiveValue);
                    studJackpotChanges.setSfProgressiveValue(sfProgressiveValue);
                    this.dao.createStudJackpotChanges(studJackpotChanges);
                }
            }

            responseMap.put("result", eventId != null);
        } else {
            responseMap.put("result", false);
        }
        String json = gson.toJson(responseMap);
        log.info("Stud deal response: {}", json);
        return json;
    };

    /**
     * Pays each jackpot code listed in the body ("RF", "SF", "PK", "FH", "FL" or "ST") for a "jp"
     * session. Each code stores one payout and one PAYOUT change row. RF and SF reset their
     * progressive and add a winning popup, which the route publishes after the loop.
     */
    public Route servePayoutCreate = (request, response) -> {
        log.info("Stud result request received from {} : {}", request.ip(), request.body());
        Gson gson = new GsonBuilder().create();
        StudPayouts studPayouts = gson.fromJson(request.body(), StudPayouts.class);
        Map<String, Object> responseMap = new HashMap<>();

        Session session = dao.getSession(studPayouts.getSession().getId());
        List<StudJackpotData> studJackpotData = new ArrayList<>();

        if (session != null && "jp".equals(session.getType())) {
            // One timestamp is shared by every payout and change row of this request.
            Timestamp createdAt = new Timestamp(System.currentTimeMillis());

            // The lock spans the whole loop, so no deal can raise a progressive between reading it
            // as the payout sum and resetting it.
            synchronized (StudController.this) {
                for (String jackpot : studPayouts.getJackpots()) {
                    StudPayout studPayout = new StudPayout();
                    studPayout.setCreatedAt(createdAt);
                    studPayout.setName(jackpot);
                    studPayout.setSession(session);
                    // Read before any reset below, so an RF or SF payout equals the amount
                    // accumulated up to now.
                    studPayout.setSum(getPayoutSum(jackpot));
                    // The confirmator is attached only when it carries an id.
                    if (studPayouts.getConfirmator() != null && studPayouts.getConfirmator().getId() != null) {
                        studPayout.setConfirmedBy(studPayouts.getConfirmator());
                    }

                    Long eventId = dao.createStudPayout(studPayout);
                    // Negated so that the change log holds BET rows as positive and PAYOUT rows as
                    // negative sums.
                    Long eventSum = -studPayout.getSum();

                    // if RF was won, we have to put data into jackpot datamodel, so that a winning popup can be shown in the table
                    if ("RF".equals(jackpot)) {
                        String sum;
                        // With a bonus bet of at least 100 cents, amounts are shown without cents.
                        // For example, 1256443 gives "12,564", while a smaller bet gives
                        // "12,564.43".
                        if (bonusBet >= 100) {
                            sum = formatterNoCents.format(rfProgressiveValue / 100.0);
                        } else {
                            sum = formatter.format(rfProgressiveValue / 100.0);
                        }
                        // "%EUR%" is kept as literal text inside the amount string.
                        StudJackpotData rfData = new StudJackpotData(session.getTable(), "ROYAL FLUSH", sum + " %EUR%");
                        studJackpotData.add(rfData);
                        // The reset comes after the popup amount is captured, so the popup shows
                        // the won amount and the change row the restarted one.
                        rfProgressiveValue = initialRfProgressive;
                    }

                    // if SF was won, we have to put data into jackpot datamodel, so that a winning popup can be shown in the table
                    if ("SF".equals(jackpot)) {
                        String sum;
                        if (bonusBet >= 100) {
                            sum = formatterNoCents.format(sfProgressiveValue / 100.0);
                        } else {
                            sum = formatter.format(sfProgressiveValue / 100.0);
                        }
                        StudJackpotData sfData = new StudJackpotData(session.getTable(), "STRAIGHT FLUSH", sum + " %EUR%");
                        studJackpotData.add(sfData);
                        sfProgressiveValue = initialSfProgressive;
                    }

                    // Written for every code, including the fixed jackpots. For those, the row
                    // repeats the unchanged progressive values.
                    StudJackpotChanges studJackpotChanges = new StudJackpotChanges();
                    studJackpotChanges.setEventType("PAYOUT");
                    studJackpotChanges.setEventId(eventId);
                    studJackpotChanges.setEventSum(eventSum);
                    studJackpotChanges.setCreatedAt(createdAt);
                    studJackpotChanges.setSession(session);
                    studJackpotChanges.setRfProgressiveValue(rfProgressiveValue);
                    studJackpotChanges.setSfProgressiveValue(sfProgressiveValue);
                    this.dao.createStudJackpotChanges(studJackpotChanges);
                }
            }

            // if JackpotData is not empty, show winning message in the table for all players
            if (!studJackpotData.isEmpty()) {
                // The popup text is built outside the lock, from the amounts captured in the loop.
                String message = getJackpotMessage(studJackpotData);
                jackpotMessage = message;

                // A separate single-thread scheduler per win. shutdown still lets the already
                // scheduled task run, because delayed tasks are kept after shutdown by default,
                // and then the thread ends.
                ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                // The timer clears the message only if it is still this exact instance. Example:
                // win A at 0 s and win B at 5 s with a 10 s delay. A's task at 10 s leaves B's
                // text, and B's task clears it at 15 s.
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // a later win keeps its own message for its whole delay
                        if (jackpotMessage == message) jackpotMessage = "";
                    }
                };
                // The delay is read now, so a settings change does not move a popup that is
                // already scheduled.
                scheduler.schedule(task, winMessageDelay, TimeUnit.SECONDS);
                scheduler.shutdown();
            }

            responseMap.put("result", true);
        } else {
            responseMap.put("result", false);
        }
        String json = gson.toJson(responseMap);
        log.info("Stud payout response: {}", json);
        return json;
    };


    /**
     * True if any row's hand equals bet. Rows with a null hand never match.
     */
    private boolean hasBetStat(List<StudPayoutStat> list, String bet) {
        return list.stream()
            .filter(stat -> bet.equals(stat.getHand()))
            .findFirst()
            .orElse(null) != null;
    }

    private boolean hasEventTypeStat(List<StudTotal> list, String type) {
        return list.stream()
            .filter(stat -> type.equals(stat.getEventType()))
            .findFirst()
            .orElse(null) != null;
    }


    /**
     * Per-hand payout statistics for the query-string filter. It always returns the six hand rows
     * in rank order plus a final Total row. The list returned by the DAO must be mutable because
     * rows are appended to it.
     */
    public Route serveDealStat = (request, response) -> {
        StudDealFilter studDealFilter = RequestHelper.convert(request.queryString(), StudDealFilter.class);
        List<StudPayoutStat> studDealStatList = dao.getStudPayoutStat(studDealFilter);
        //if no hands win in this session, we still want to show default statList:
        if (!hasBetStat(studDealStatList, "ROYAL FLUSH")) {
            studDealStatList.add(new StudPayoutStat("ROYAL FLUSH"));
        }
        if (!hasBetStat(studDealStatList, "STRAIGHT FLUSH")) {
            studDealStatList.add(new StudPayoutStat("STRAIGHT FLUSH"));
        }
        if (!hasBetStat(studDealStatList, POKER_BET_ALIAS)) {
            studDealStatList.add(new StudPayoutStat(POKER_BET_ALIAS));
        }
        if (!hasBetStat(studDealStatList, "FULL HOUSE")) {
            studDealStatList.add(new StudPayoutStat("FULL HOUSE"));
        }
        if (!hasBetStat(studDealStatList, "STRAIGHT")) {
            studDealStatList.add(new StudPayoutStat("STRAIGHT"));
        }
        if (!hasBetStat(studDealStatList, "FLUSH")) {
            studDealStatList.add(new StudPayoutStat("FLUSH"));
        }
        // Sorted before the Total row is added, because "Total" has no rank in HAND_TYPE_SORT_MAP.
        studDealStatList.sort(compareByHandType);
        //add total row:
        StudPayoutStat total = new StudPayoutStat("Total");
        // Adds every hand row's count and sum into the Total row.
        for (StudPayoutStat t : studDealStatList) {
            total.setTotal(total.getTotal() + t.getTotal());
            total.setTotalSum(total.getTotalSum() + t.getTotalSum());
        }
        studDealStatList.add(total);

        Map<String, Object> result = new HashMap<>();
        // The size includes the Total row, so six hand rows give 7.
        result.put("total", studDealStatList.size());
        result.put("rows", studDealStatList);
        Gson gson = new Gson();
        return gson.toJson(result);
    };

    /**
     * Returns the summed BET and PAYOUT amounts for the filter. An event type with no DAO row is
     * reported as "0".
     */
    public Route serveTotalList = (request, response) -> {
        StudDealFilter studDealFilter = RequestHelper.convert(request.queryString(), StudDealFilter.class);
        List<StudTotal> studTotal = dao.getStudTotalSum(studDealFilter);

        StudTotal totalIn = studTotal.stream()
            .filter(total -> "BET".equals(total.getEventType()))
            .findFirst()
            .orElse(new StudTotal("BET", "0"));
        StudTotal totalOut = studTotal.stream()
            .filter(total -> "PAYOUT".equals(total.getEventType()))
            .findFirst()
            .orElse(new StudTotal("PAYOUT", "0"));

        Map<String, String> result = new HashMap<>();
        result.put("totalIn", totalIn.getTotalSum());
        result.put("totalOut", totalOut.getTotalSum());

        Gson gson = new Gson();
        return gson.toJson(result);
    };

    public Route serveChangesList = (request, response) -> {
        // Paging defaults to the first 10 rows. A non-numeric limit or offset makes
        // Integer.valueOf throw NumberFormatException.
        String sLimit = request.queryParamOrDefault("limit", "10");
        String sOffset = request.queryParamOrDefault("offset", "0");
        StudDealFilter studDealFilter = RequestHelper.convert(request.queryString(), StudDealFilter.class);
        Integer limit = Integer.valueOf(sLimit);
        Integer offset = Integer.valueOf(sOffset);
        // The count uses the same filter but ignores paging, so a client pager can show the full
        // number of rows.
        Integer count = dao.getStudChangesCount(studDealFilter);
        List<StudJackpotChanges> studChangesList = dao.getStudChangesList(limit, offset, studDealFilter);

        Map<String, Object> result = new HashMap<>();
        result.put("total", count);
        result.put("rows", studChangesList);
        Gson gson = new Gson();
        return gson.toJson(result);
    };

    /**
     * return a string of message text to show winning notification to all players:
     * CONGRATULATIONS!
     * <p>
     * ROYAL FLUSH WON
     * 12,564.43 %EUR%
     * AT TABLE BAC-01
     * <p>
     * STRAIGHT FLUSH WON
     * 1,062,564.43 %EUR%
     * AT TABLE BAC-12
     */
    private String getJackpotMessage(List<StudJackpotData> studJackpotData) {
        String header = "CONGRATULATIONS!\n";
        // Each block holds the hand name, the formatted amount (indented by one space) and the
        // table. The loop puts a blank line before every block, so the header and the first win
        // are separated.
        String jackpotPlaceholder = "%s WON\n %s\nAT TABLE %s\n";
        String message = header;
        for (StudJackpotData studJackpotDatum : studJackpotData) {
            String placeholder = String.format(jackpotPlaceholder, studJackpotDatum.getName(), studJackpotDatum.getSum(), studJackpotDatum.getTable());
            message = message + "\n" + placeholder;
        }
        return message;
    }

    /**
     * Amount in cents for a jackpot code. RF and SF return the live progressive, so the caller
     * must read them before resetting. The fixed codes return their setting, and an unknown code
     * returns null.
     */
    private Long getPayoutSum(String jackpot) {
        switch (jackpot) {
            case "RF":
                return rfProgressiveValue;
            case "SF":
                return sfProgressiveValue;
            case "PK":
                return pkJackpot;
            case "FH":
                return fhJackpot;
            case "FL":
                return flJackpot;
            case "ST":
                return stJackpot;
            default:
                return null;
        }
    }

    /**
     * return:
     * {
     * rfProgressiveValue: number
     * sfProgressiveValue: number
     * pkJackpot: number
     * fhJackpot: number
     * flJackpot: number
     * stJackpot: number
     * bonusBet: number
     * winMessageDelay: number
     * winningMessage: string (only while a winning message is shown)
     * }
     */
    public Route serveUpdate = (request, response) -> {
        Gson gson = new GsonBuilder().create();
        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put("rfProgressiveValue", rfProgressiveValue);
        responseMap.put("sfProgressiveValue", sfProgressiveValue);
        responseMap.put("pkJackpot", pkJackpot);
        responseMap.put("fhJackpot", fhJackpot);
        responseMap.put("flJackpot", flJackpot);
        responseMap.put("stJackpot", stJackpot);
        responseMap.put("bonusBet", bonusBet);
        responseMap.put("winMessageDelay", winMessageDelay);
        // The key is sent only while a popup is active. It is absent before the first win and
        // after the timer has cleared the text.
        if (jackpotMessage != null && !jackpotMessage.isEmpty()) responseMap.put("winningMessage", jackpotMessage);
        String json = gson.toJson(responseMap);
        return json;
    };


    /**
     * return:
     * {
     * count: 1
     * rows: [ { initialRfProgressive, initialSfProgressive, pkJackpot, fhJackpot, flJackpot, stJackpot,
     * bonusBet, incRfPercentage, incSfPercentage, winMessageDelay } ]
     * }
     */
    public Route serveJackpots = (request, response) -> {
        Gson gson = new GsonBuilder().create();

        Map<String, Object> settingsMap = new HashMap<>();
        settingsMap.put("initialRfProgressive", initialRfProgressive);
        settingsMap.put("initialSfProgressive", initialSfProgressive);
        settingsMap.put("pkJackpot", pkJackpot);
        settingsMap.put("fhJackpot", fhJackpot);
        settingsMap.put("flJackpot", flJackpot);
        settingsMap.put("stJackpot", stJackpot);
        settingsMap.put("bonusBet", bonusBet);
        settingsMap.put("incRfPercentage", incRfPercentage);
        settingsMap.put("incSfPercentage", incSfPercentage);
        settingsMap.put("winMessageDelay", winMessageDelay);

        // Wrapped as a one-row list with a count, the same total-and-rows shape the other list
        // routes return.
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(settingsMap);

        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put("count", 1);
        responseMap.put("rows", rows);

        String json = gson.toJson(responseMap);
        return json;
    };

    // returns the map value for name, or defaultValue when it is absent or null
    private String mapParamOrDefault(Map<String, String> map, String name, String defaultValue) {
        String value = defaultValue;
        if (map.containsKey(name) && map.get(name) != null) {
            value = map.get(name);
        }
        return value;
    }

    /**
     * Updates settings from a JSON object. A missing or null field falls back to its current
     * value, and only values that differ from the current one as text are written. After the first
     * failed step, every later step is skipped. Steps already written stay stored until the next
     * reload.
     */
    public Route serveJackpotsUpdate = (request, response) -> {
        Gson gson = new GsonBuilder().create();

        Map<String, String> settings = gson.fromJson(request.body(), Map.class);

        String sInitialRfProgressive = mapParamOrDefault(settings, "initialRfProgressive", String.valueOf(initialRfProgressive));
        String sInitialSfProgressive = mapParamOrDefault(settings, "initialSfProgressive", String.valueOf(initialSfProgressive));
        String sPkJackpot = mapParamOrDefault(settings, "pkJackpot", String.valueOf(pkJackpot));
        String sFhJackpot = mapParamOrDefault(settings, "fhJackpot", String.valueOf(fhJackpot));
        String sFlJackpot = mapParamOrDefault(settings, "flJackpot", String.valueOf(flJackpot));
        String sStJackpot = mapParamOrDefault(settings, "stJackpot", String.valueOf(stJackpot));
        String sBonusBet = mapParamOrDefault(settings, "bonusBet", String.valueOf(bonusBet));
        String sIncRfPercentage = mapParamOrDefault(settings, "incRfPercentage", String.valueOf(incRfPercentage));
        String sIncSfPercentage = mapParamOrDefault(settings, "incSfPercentage", String.valueOf(incSfPercentage));
        String sWinMessageDelay = mapParamOrDefault(settings, "winMessageDelay", String.valueOf(winMessageDelay));

        Map<String, Object> responseMap = new HashMap<>();

        Boolean result = true;

        // progressives still at their initial value follow the new initial setting
        boolean refreshRfProgressive = rfProgressiveValue != null && initialRfProgressive == rfProgressiveValue;
        boolean refreshSfProgressive = sfProgressiveValue != null && initialSfProgressive == sfProgressiveValue;

        // update initialRfProgressive
        if (result && sInitialRfProgressive != null && !String.valueOf(initialRfProgressive).equals(sInitialRfProgressive) &&
            !dao.updateProperty("INITIAL_RF_PROGRESSIVE", sInitialRfProgressive)
        ) {
            result = false;
        }

        // update initialSfProgressive
        if (result && sInitialSfProgressive != null && !String.valueOf(initialSfProgressive).equals(sInitialSfProgressive) &&
            !dao.updateProperty("INITIAL_SF_PROGRESSIVE", sInitialSfProgressive)
        ) {
            result = false;
        }

        // update Poker Jackpot
        if (result && sPkJackpot != null && !String.valueOf(pkJackpot).equals(sPkJackpot) &&
            !dao.updateProperty("PK_JACKPOT", sPkJackpot)
        ) {
            result = false;
        }

        // update Full House Jackpot
        if (result && sFhJackpot != null && !String.valueOf(fhJackpot).equals(sFhJackpot) &&
            !dao.updateProperty("FH_JACKPOT", sFhJackpot)
        ) {
            result = false;
        }

        // update Flush Jackpot
        if (result && sFlJackpot != null && !String.valueOf(flJackpot).equals(sFlJackpot) &&
            !dao.updateProperty("FL_JACKPOT", sFlJackpot)
        ) {
            result = false;
        }

        // update Straight Jackpot
        if (result && sStJackpot != null && !String.valueOf(stJackpot).equals(sStJackpot) &&
            !dao.updateProperty("ST_JACKPOT", sStJackpot)
        ) {
            result = false;
        }

        // update Bonus Bet
        if (result && sBonusBet != null && !String.valueOf(bonusBet).equals(sBonusBet) &&
            !dao.updateProperty("BONUS_BET", sBonusBet)
        ) {
            result = false;
        }

        // update Win Message Delay
        if (result && sWinMessageDelay != null && !String.valueOf(winMessageDelay).equals(sWinMessageDelay) &&
            !dao.updateProperty("WIN_MESSAGE_DELAY", sWinMessageDelay)
        ) {
            result = false;
        }

        // update RF increase Percentage
        if (result && sIncRfPercentage != null && !String.valueOf(incRfPercentage).equals(sIncRfPercentage)) {
            long rfPrc = 0;
            try {
                rfPrc = Long.parseLong(sIncRfPercentage);
            } catch (NumberFormatException e) {
                result = false;
            }
            if (rfPrc <= 0 || rfPrc >= 50) result = false;
            if (result && !dao.updateProperty("INC_RF_PERCENTAGE", sIncRfPercentage)) {
                result = false;
            }
        }

        // update SF increase Percentage
        if (result && sIncSfPercentage != null && !String.valueOf(incSfPercentage).equals(sIncSfPercentage)) {
            long sfPrc = 0;
            try {
                sfPrc = Long.parseLong(sIncSfPercentage);
            } catch (NumberFormatException e) {
                result = false;
            }
            if (sfPrc <= 0 || sfPrc >= 50) result = false;
            if (result && !dao.updateProperty("INC_SF_PERCENTAGE", sIncSfPercentage)) {
                result = false;
            }
        }

        // Fields are changed only after every step succeeded. They are then reloaded from the
        // stored properties rather than copied from the request.
        if (result) {
            initJackpotValues();
            if (refreshRfProgressive) {
                rfProgressiveValue = initialRfProgressive;
            }
            if (refreshSfProgressive) {
                sfProgressiveValue = initialSfProgressive;
            }
        }

        responseMap.put("result", result);
        String json = gson.toJson(responseMap);
        return json;
    };


    /**
     * Exports every change row matching the filter as a CSV attachment. The bytes are written
     * straight to the servlet output stream, encoded with the platform default charset by
     * getBytes().
     */
    public Route serveJackpotHistoryReportDownload = (request, response) -> {
        StudDealFilter studDealFilter = RequestHelper.convert(request.queryString(), StudDealFilter.class);

        List<StudJackpotChanges> studJackpotChanges = dao.getAllStudChangesList(studDealFilter);

        CSVHelper<StudJackpotChanges> csvHelper = new CSVHelper<>();
        String csv = csvHelper.getCSV(studJackpotChanges);

        String filename = "Jackpot Payout Report";
        if (studDealFilter != null) {
            // The filter adds its own suffix to the file name before the extension.
            filename += studDealFilter.toCSVFileName();
        }
        filename += ".csv";

        response.type("text/csv");
        response.header("Content-Disposition", "attachment;filename=" + filename);
        response.status(200);
        HttpServletResponse raw = response.raw();
        raw.getOutputStream().write(csv.getBytes());
        raw.getOutputStream().flush();
        raw.getOutputStream().close();
        return response.raw();
    };

}
