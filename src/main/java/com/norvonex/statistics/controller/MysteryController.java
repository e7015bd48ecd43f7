/*
 * Runs a shared mystery jackpot for ten tables behind Spark routes. Each confirmed bet grows three
 * jackpots, is logged through the DAO, and may trigger a weighted draw that pays one jackpot to a
 * random box of the confirming table. The constructor loads the settings and the latest jackpot
 * values, builds the draw distribution and fills the shared MysteryState with formatted jackpot
 * strings, which the update and confirm routes return as JSON. A background task marks tables
 * inactive once their last update call is too old, and the settings and statistics routes read and
 * write through the DAO.
 */
package com.norvonex.statistics.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.filter.impl.MysteryFilter;
import com.norvonex.statistics.model.mystery.MysteryBet;
import com.norvonex.statistics.model.mystery.MysteryChanges;
import com.norvonex.statistics.model.mystery.MysteryConfirmation;
import com.norvonex.statistics.model.mystery.MysteryReset;
import com.norvonex.statistics.model.mystery.MysterySettings;
import com.norvonex.statistics.model.mystery.MysteryState;
import com.norvonex.statistics.model.mystery.MysteryTableStat;
import com.norvonex.statistics.model.mystery.MysteryUpdate;
import com.norvonex.statistics.util.RequestHelper;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.math3.distribution.EnumeratedDistribution;
import org.apache.commons.math3.random.MersenneTwister;
import org.apache.commons.math3.util.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.Route;

public class MysteryController {
    private static final Logger log = LoggerFactory.getLogger(MysteryController.class);

    /**
     * Placeholders replaced in the configured winning message template with the winning box, the
     * table number and the formatted jackpot amount.
     */
    public static final String BOX_PLACEHOLDER = "%BOX%";
    public static final String TABLE_PLACEHOLDER = "%TABLE%";
    public static final String SUM_PLACEHOLDER = "%SUM%";

    private DAO dao;

    /**
     * One state object shared by all routes and the background tasks; the update and confirm
     * routes respond with this object serialized.
     */
    private final MysteryState state = new MysteryState();

    /**
     * Current jackpot values: confirm adds the per-bet increments to all three, and a win resets
     * only the paid one to its initial value from the settings.
     */
    private Long majorJackpot;
    private Long mediumJackpot;
    private Long minorJackpot;

    /**
     * Replaced by a successful settings update, so later increments, draws and currency formatting
     * use the new values.
     */
    private MysterySettings mysterySettings;
    /**
     * A table stays active only while its last update call is at most this many milliseconds old;
     * the sweep runs once a second, so a silent table goes inactive about two to three seconds
     * after its last update.
     */
    private Integer tableActivityDelayMS = 2_000;

    // contains <table, last_click_dt> elements
    private Map<Integer, Timestamp> lastSeen = new HashMap<Integer, Timestamp>();

    /* it returns:
    0 - no win
    1 - minor
    2 - medium
    3 - major
     */
    EnumeratedDistribution<Integer> jackpotEnumeratedDistribution;

    /**
     * Whole-number pattern with grouping, so 1234567 is formatted as "1 234 567" once the
     * separators below are set.
     */
    DecimalFormat formatter;

    public MysteryController (DAO dao) {

        this.dao = dao;

        // Order matters: jackpots fall back to initial values from the settings when the history
        // is empty, and initProbabilities and updateState read both, so settings load first.
        loadSettings();
        loadJackpots();

        initProbabilities();

        // Both separators are set explicitly so the output does not depend on the default locale.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(' ');
        symbols.setDecimalSeparator('.');
        formatter = new DecimalFormat("###,###", symbols);

        updateState();

        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

        // Checks tables 1 to 10 each second; a table never seen by the update route, or last seen
        // more than tableActivityDelayMS ago, is set inactive.
        Runnable task = () -> {
            Timestamp now = Timestamp.from(Instant.now());
            for(int i = 0; i < 10; i++) {
                int tableNumber = i + 1;
                // Only serveMysteryUpdate writes lastSeen, so bet, confirm and reset calls mark a
                // table active without extending its activity window.
                Timestamp lastSeenTime = lastSeen.get(tableNumber);
                if (lastSeenTime == null) {
                    state.setInactive(tableNumber);
                }
                else if (now.getTime() - lastSeenTime.getTime() > tableActivityDelayMS) {
                    state.setInactive(tableNumber);
                }
            }
        };

        scheduler.scheduleAtFixedRate(task, 0,1, TimeUnit.SECONDS);

    }

    private void loadSettings() {
        mysterySettings = dao.getMysterySettings();
    }

    /**
     * Loading jackpots - either from the initial state or from the latest changes
     */
    private void loadJackpots() {
        // The most recent change record holds the jackpot values after that bet or payout, so a
        // restart resumes from them.
        MysteryChanges mysteryChanges = dao.loadRecentMysteryChanges();
        if (mysteryChanges == null) { // if history is empty - return to the initial state
            this.majorJackpot = mysterySettings.getInitialMajorJackpot();
            this.mediumJackpot = mysterySettings.getInitialMediumJackpot();
            this.minorJackpot = mysterySettings.getInitialMinorJackpot();
        }
        else {
            this.majorJackpot = mysteryChanges.getMajorValue();
            this.mediumJackpot = mysteryChanges.getMediumValue();
            this.minorJackpot = mysteryChanges.getMinorValue();
        }
    }

    private void initProbabilities() {

        List<Pair<Integer, Double>> probabilities = new ArrayList<>();

        // Each appearance setting is a one-in-N chance per confirmation; for example major 1000,
        // medium 200 and minor 50 give 0.001, 0.005 and 0.02, leaving 0.974 for no win.
        Double majorProbability = 1.0 / mysterySettings.getMajorAppearance();
        Double mediumProbability = 1.0 / mysterySettings.getMediumAppearance();
        Double minorProbability = 1.0 / mysterySettings.getMinorAppearance();

        Double noWinProbability = 1.0 - (majorProbability + mediumProbability + minorProbability);

        // Outcome codes 0 to 3 are the ones the confirm route, getWinSum and resetJackpot switch
        // on.
        probabilities.add(new Pair<>(0, noWinProbability));
        probabilities.add(new Pair<>(1, minorProbability));
        probabilities.add(new Pair<>(2, mediumProbability));
        probabilities.add(new Pair<>(3, majorProbability));

        jackpotEnumeratedDistribution =  new EnumeratedDistribution<Integer>(new MersenneTwister(), probabilities);
    }

    /**
     * Appends the configured currency after a space, so 25000 with currency "USD" becomes "25 000
     * USD".
     */
    private String toCurrency(double value) {
        return formatter.format(value) + " " + mysterySettings.getCurrency();
    }

    /**
     * Must follow every change to the jackpot fields, because clients only see these formatted
     * strings, not the numbers.
     */
    private void updateState() {

        state.setMajor(toCurrency(majorJackpot));
        state.setMedium(toCurrency(mediumJackpot));
        state.setMinor(toCurrency(minorJackpot));
    }

    /**
     * Polled by each table: a table number from 1 to 10 marks the table active and stamps the time
     * for the inactivity sweep; any request still gets the full current state back.
     */
    public Route serveMysteryUpdate = (request, response) -> {
        Gson gson = new GsonBuilder().create();

        MysteryUpdate mysteryUpdate = gson.fromJson(request.body(), MysteryUpdate.class);
        Integer tableNumber = mysteryUpdate.getTable();

        if (isTableNumberValid(tableNumber)) {
            state.setActive(tableNumber);
            lastSeen.put(tableNumber, Timestamp.from(Instant.now()));
        }

        return gson.toJson(state);
    };

    private boolean isTableNumberValid(Integer tableNumber) {
        return tableNumber != null && tableNumber >= 1 && tableNumber <= 10;
    }

    /**
     * Records the box a table bet on in the shared state; no jackpot changes and the response is
     * JSON null.
     */
    public Route serveMysteryBet = (request, response) -> {
        Gson gson = new GsonBuilder().create();

        MysteryBet mysteryBet = gson.fromJson(request.body(), MysteryBet.class);
        Integer tableNumber = mysteryBet.getTable();

        if (isTableNumberValid(tableNumber)) {
            state.setActive(tableNumber);
            state.setBet(tableNumber, mysteryBet.getBox());
        }

        return gson.toJson(null);
    };

    public Route serveMysteryConfirm = (request, response) -> {
        Gson gson = new Gson();

        MysteryConfirmation mysteryConfirmation = gson.fromJson(request.body(), MysteryConfirmation.class);
        Integer tableNumber = mysteryConfirmation.getTable();

        if (isTableNumberValid(tableNumber)) {

            List<Integer> boxes = mysteryConfirmation.getBoxes();
            // Ascending order is what the event details show, so boxes [5, 2, 7] are logged as "2,
            // 5, 7".
            Collections.sort(boxes);

            // Each box counts as one bet: with three boxes and a minor increment of 10, the minor
            // jackpot grows by 30.
            int betCount = boxes.size();

            // one confirmation at a time: the jackpots and the draw are shared by all tables
            synchronized (MysteryController.this) {
                // The int settings are widened to long before multiplying, so the product is
                // computed in long arithmetic.
                majorJackpot += (long) mysterySettings.getMajorInc() * betCount;
                mediumJackpot += (long) mysterySettings.getMediumInc() * betCount;
                minorJackpot += (long) mysterySettings.getMinorInc() * betCount;

                // The BET record stores the jackpot values after this bet's increments, which is
                // what loadJackpots reads back on restart; its event sum is boxes times the bet
                // setting, e.g. 3 × 100 = 300.
                MysteryChanges betChanges = new MysteryChanges();

                betChanges.setCreatedAt(new Timestamp(System.currentTimeMillis()));
                betChanges.setEventType("BET");
                betChanges.setEventSum(betCount * (long) mysterySettings.getBet());
                betChanges.setEventDetails(
                        boxes.stream()
                                .map(Object::toString)
                                .collect(Collectors.joining(", "))
                );
                betChanges.setMinorValue(minorJackpot);
                betChanges.setMediumValue(mediumJackpot);
                betChanges.setMajorValue(majorJackpot);
                betChanges.setTableNumber(tableNumber);
                betChanges.setWinBox(null);
                betChanges.setWinType(null);
                betChanges.setWinSum(null);
                betChanges.setBetCount(betCount);

                dao.addMysteryChanges(betChanges);

                // Refreshing here means a win below reports a jackpot that already includes this
                // bet's contribution.
                updateState();

                Integer result = 0;

                // if there is a message on the TV, we don't make jackpot distribution
                if (state.getWinningMessage() == null || state.getWinningMessage().isEmpty()) {
                    result = jackpotEnumeratedDistribution.sample();
                }

                if (result != 0) { // 0 = no win

                    // Both the formatted sum and eventSum are taken before resetJackpot runs, so
                    // they describe the amount won rather than the reset value.
                    String winSum = getWinSum(result);
                    Integer winBox = getWinBox(boxes);

                    String winType = "";
                    Long eventSum = 0L;

                    switch (result) {
                        case 1: winType = "MINOR"; eventSum = minorJackpot; break;
                        case 2: winType = "MEDIUM"; eventSum = mediumJackpot; break;
                        case 3: winType = "MAJOR"; eventSum = majorJackpot; break;
                    }

                    resetJackpot(result);

                    String winningMessage = mysterySettings.getWinningMessage()
                            .replace(BOX_PLACEHOLDER, String.valueOf(winBox))
                            .replace(TABLE_PLACEHOLDER, String.valueOf(tableNumber))
                            .replace(SUM_PLACEHOLDER, winSum);

                    state.setWinningMessage(winningMessage);

                    // A one-off scheduler clears the message after winningMessageDelay seconds;
                    // shutting it down right away still lets that delayed task run, since a
                    // scheduled executor by default keeps pending delayed tasks after shutdown,
                    // and its thread then ends.
                    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

                    Runnable task = () -> {
                        state.setWinningMessage(null);
                    };

                    scheduler.schedule(task, mysterySettings.getWinningMessageDelay(), TimeUnit.SECONDS);
                    scheduler.shutdown();

                    // The PAYOUT record stores the jackpot values after the reset, with the won
                    // amount in both eventSum and winSum.
                    MysteryChanges winChanges = new MysteryChanges();

                    winChanges.setCreatedAt(new Timestamp(System.currentTimeMillis()));
                    winChanges.setEventType("PAYOUT");
                    winChanges.setEventSum(eventSum);
                    winChanges.setEventDetails(winningMessage);
                    winChanges.setMinorValue(minorJackpot);
                    winChanges.setMediumValue(mediumJackpot);
                    winChanges.setMajorValue(majorJackpot);
                    winChanges.setTableNumber(tableNumber);
                    winChanges.setWinBox(winBox);
                    winChanges.setWinType(winType);
                    winChanges.setWinSum(eventSum);
                    winChanges.setBetCount(null);

                    dao.addMysteryChanges(winChanges);
                }
            }

            // Runs after the lock for every valid confirmation, win or not, clearing the table's
            // bets from the shared state.
            state.setActive(tableNumber);
            state.resetBets(tableNumber);
        }

        // Returns the state including any new winning message, so the confirming table sees the
        // outcome immediately.
        return gson.toJson(state);
    };

    /**
     * Codes 2 and 3 reset medium and major; every other code, including 1, resets minor, and the
     * formatted state is then refreshed.
     */
    private void resetJackpot(Integer jackpotIndex) {
        switch (jackpotIndex) {
            case 2: mediumJackpot = mysterySettings.getInitialMediumJackpot(); break;
            case 3: majorJackpot = mysterySettings.getInitialMajorJackpot(); break;
            default: minorJackpot = mysterySettings.getInitialMinorJackpot();
        }
        updateState();
    }

    /**
     * Gives each listed box weight 1/n with a fresh generator per call; with boxes [2, 5, 7] each
     * has a one-in-three chance, and a box listed twice gets two entries and twice the chance.
     */
    private Integer getWinBox(List<Integer> boxes) {

        List<Pair<Integer, Double>> probabilities = new ArrayList<>();

        Double probability = 1.0D / boxes.size();

        log.info("Processing Jackpot");

        for (Integer box: boxes) {
            probabilities.add(new Pair<>(box, probability));

            log.info("Candidate: " + box);
        }

        EnumeratedDistribution<Integer> boxEqualDistribution = new EnumeratedDistribution<>(new MersenneTwister(), probabilities);

        Integer winner = boxEqualDistribution.sample();

        return winner;
    }

    /**
     * Returns the already formatted amount from the state, so callers must use it before
     * resetJackpot replaces that string.
     */
    private String getWinSum(Integer jackpotIndex) {
        switch (jackpotIndex) {
            case 2: return state.getMedium();
            case 3: return state.getMajor();
        }
        return state.getMinor();
    }

    /**
     * Clears the table's bets in the shared state without touching jackpots or the change history.
     */
    public Route serveMysteryReset = (request, response) -> {
        Gson gson = new Gson();

        MysteryReset mysteryReset = gson.fromJson(request.body(), MysteryReset.class);
        Integer tableNumber = mysteryReset.getTable();

        if (isTableNumberValid(tableNumber)) {
            state.setActive(tableNumber);
            state.resetBets(tableNumber);
        }

        return gson.toJson(null);
    };

    public Route serveMysterySettings = (request, response) -> {
        Gson gson = new Gson();
        // Reads the settings from the DAO on each call rather than from the in-memory copy, and
        // wraps them in a one-element list.
        MysterySettings settings = dao.getMysterySettings();
        List<MysterySettings> mysterySettingsList = new ArrayList<MysterySettings>();
        mysterySettingsList.add(settings);

        return gson.toJson(mysterySettingsList);
    };

    public Route serveMysterySettingsUpdate = (request, response) -> {
        Map<String, Object> responseMap = new HashMap<>();
        Gson gson = new Gson();
        MysterySettings settings = gson.fromJson(request.body(), MysterySettings.class);
        settings.setCreatedAt(new Timestamp(System.currentTimeMillis()));

        // Only initialMajorJackpot is checked; when it is missing the response names the field and
        // the DAO is not called.
        if (settings.getInitialMajorJackpot() == null) {
            responseMap.put("result", false);
            responseMap.put("errorText", "This field cannot be empty");
            responseMap.put("errorField", "initialMajorJackpot");
            return gson.toJson(responseMap);
        }

        boolean result = dao.updateMysterySettings(settings);
        responseMap.put("result", result);

        // Settings are adopted in memory and the distribution rebuilt only after the DAO accepts
        // them; current jackpot values are kept, and a new currency appears at the next
        // updateState.
        if(result) {
            mysterySettings = settings;
            initProbabilities();
        }

        return gson.toJson(responseMap);
    };


    public Route serveMysteryTableStat = (request, response) -> {

        MysteryFilter mysteryFilter = RequestHelper.convert(request.queryString(), MysteryFilter.class);
        List<MysteryTableStat> mysteryTableStat = dao.getMysteryTableStat(mysteryFilter);

        Map<String, Object> result = new HashMap<>();
        // The total is fixed at 10, the number of tables, whatever the number of returned rows.
        result.put("total", 10);
        result.put("rows", mysteryTableStat);
        Gson gson = new Gson();

        return gson.toJson(result);
    };

    public Route serveMysteryChangesStat = (request, response) -> {

        // Paging defaults to the first 10 rows; a non-numeric limit or offset makes
        // Integer.valueOf throw NumberFormatException.
        String sLimit = request.queryParamOrDefault("limit", "10");
        String sOffset = request.queryParamOrDefault("offset", "0");
        MysteryFilter mysteryFilter = RequestHelper.convert(request.queryString(), MysteryFilter.class);

        Integer limit = Integer.valueOf(sLimit);
        Integer offset = Integer.valueOf(sOffset);

        // The total counts every row matching the filter while rows holds only the requested page,
        // so a client can page through them.
        Integer count = dao.getMysteryChangesCount(mysteryFilter);
        List<MysteryChanges> mysteryChangesList = dao.getMysteryChangesList(limit, offset, mysteryFilter);

        Map<String, Object> result = new HashMap<>();
        result.put("total", count);
        result.put("rows", mysteryChangesList);
        Gson gson = new Gson();

        return gson.toJson(result);
    };


}
