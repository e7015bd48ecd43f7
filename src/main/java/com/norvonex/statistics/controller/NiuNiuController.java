/*
 * Keeps four progressive jackpots (rf, sf, fok, unn) for Niu Niu tables and serves their HTTP
 * routes. On start it restores each jackpot from the last saved change record, or from configured
 * initial values. Each stored deal raises every jackpot by a configured percentage of its bonus
 * bet sum. Each payout records the current amount, resets that jackpot to its initial value and
 * posts a timed win banner. Every change writes a snapshot row through the DAO. A background task
 * moves the separate display values toward the real values. Both the routes and that task lock on
 * the controller instance.
 */
package com.norvonex.statistics.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.filter.impl.NiuNiuDealFilter;
import com.norvonex.statistics.model.NiuNiuDeal;
import com.norvonex.statistics.model.NiuNiuJackpotChanges;
import com.norvonex.statistics.model.NiuNiuJackpotData;
import com.norvonex.statistics.model.NiuNiuPayout;
import com.norvonex.statistics.model.NiuNiuPayoutStat;
import com.norvonex.statistics.model.NiuNiuPayouts;
import com.norvonex.statistics.model.NiuNiuTotal;
import com.norvonex.statistics.model.Session;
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

import spark.Request;
import spark.Response;
import spark.Route;

/**
 * Built once with a DAO. Its Route fields are shared by all request threads, so all changes to the
 * progressive values happen while the instance monitor is held.
 */
public class NiuNiuController {

    private static final Logger log = LoggerFactory.getLogger(NiuNiuController.class);
    private DAO dao = null;

    /**
     * Real jackpot amounts, in hundredths of the shown unit (payouts divide them by 100 before
     * formatting). Each BET or PAYOUT record stores a copy of them, and the constructor restores
     * them from the last record.
     */
    private Long rfProgressiveValue;
    private Long sfProgressiveValue;
    private Long fokProgressiveValue;
    private Long unnProgressiveValue;
    
    /**
     * Values that clients see. They trail the progressive values and climb toward them on each
     * scheduler tick. They are volatile so serveUpdate can read them without taking the lock. A
     * payout or a settings refresh sets them equal to the progressive value at once.
     */
    private volatile Long rfDisplayValue;
    private volatile Long sfDisplayValue;
    private volatile Long fokDisplayValue;
    private volatile Long unnDisplayValue;

    /**
     * When true, the constructor starts the catch-up task. Without it, the display values move
     * only when the constructor, a payout or a settings refresh sets them.
     */
    private static final boolean ENABLE_INC_MODE = true;

    /**
     * Used both as the first delay and as the period of the catch-up task.
     */
    private static final long INCREMENT_INTERVAL_MS = 2000;

    /**
     * One thread, so catch-up ticks never run at the same time as each other.
     */
    private final ScheduledExecutorService incrementScheduler = Executors.newScheduledThreadPool(1);

    public static final Long coefficient = 5000L;

    /**
     * Set on the formatter symbols so the grouping mark is a comma whatever the default locale
     * uses.
     */
    private static final char THOUSANDS_SEPARATOR = ',';

    /**
     * Used when the matching property is missing from the database, and as the start values before
     * initJackpotValues runs.
     */
    public static final long DEFAULT_INITIAL_RF_PROGRESSIVE = 13300000000L;
    public static final long DEFAULT_INITIAL_SF_PROGRESSIVE = 6999000000L;
    public static final long DEFAULT_INITIAL_FOK_PROGRESSIVE = 400000000L;
    public static final long DEFAULT_INITIAL_UNN_PROGRESSIVE = 100000000L;
    public static final long DEFAULT_BONUS_BET = 500000L;
    /**
     * Percent of each deal's bet sum that goes into each jackpot. serveJackpotsUpdate accepts only
     * whole numbers from 1 to 49 for a changed value.
     */
    public static final long DEFAULT_INC_RF_PERCENTAGE = 10L;
    public static final long DEFAULT_INC_SF_PERCENTAGE = 10L;
    public static final long DEFAULT_INC_FOK_PERCENTAGE = 10L;
    public static final long DEFAULT_INC_UNN_PERCENTAGE = 10L;
    /**
     * Seconds that a win banner stays in jackpotMessage before the clear task may blank it.
     */
    public static final int DEFAULT_WIN_MESSAGE_DELAY = 10;

    /**
     * Live settings. initJackpotValues replaces them from the database in the constructor, and
     * again after a successful settings update.
     */
    private long initialRfProgressive = DEFAULT_INITIAL_RF_PROGRESSIVE;
    private long initialSfProgressive = DEFAULT_INITIAL_SF_PROGRESSIVE;
    private long initialFokProgressive = DEFAULT_INITIAL_FOK_PROGRESSIVE;
    private long initialUnnProgressive = DEFAULT_INITIAL_UNN_PROGRESSIVE;
    private long bonusBet = DEFAULT_BONUS_BET;
    private long incRfPercentage = DEFAULT_INC_RF_PERCENTAGE;
    private long incSfPercentage = DEFAULT_INC_SF_PERCENTAGE;
    private long incFokPercentage = DEFAULT_INC_FOK_PERCENTAGE;
    private long incUnnPercentage = DEFAULT_INC_UNN_PERCENTAGE;
    private long winMessageDelay = DEFAULT_WIN_MESSAGE_DELAY;

    /**
     * Current win banner text. It is null before the first win and an empty string after a clear.
     * serveUpdate sends it only when it is non-empty.
     */
    private volatile String jackpotMessage;

    /**
     * Set in the constructor and used only to format payout amounts. formatter keeps two decimals
     * and formatterNoCents keeps none.
     */
    private DecimalFormat formatter;
    private DecimalFormat formatterNoCents;

    /**
     * Fixed row order for the payout statistics, with ROYAL FLUSH first and ULTIMATE NIU NIU
     * fourth.
     */
    private static final Map<String, Integer> HAND_TYPE_SORT_MAP = Stream.of(
            new AbstractMap.SimpleImmutableEntry<>( "ROYAL FLUSH", 1 ),
            new AbstractMap.SimpleImmutableEntry<>( "STRAIGHT FLUSH", 2 ),
            new AbstractMap.SimpleImmutableEntry<>( "FOUR OF A KIND", 3 ),
            new AbstractMap.SimpleImmutableEntry<>( "ULTIMATE NIU NIU", 4 )
    ).collect( Collectors.toMap( Map.Entry::getKey, Map.Entry::getValue ) );

    /**
     * Sorts statistics rows by the rank looked up from HAND_TYPE_SORT_MAP for their hand name.
     */
    private static final Comparator<NiuNiuPayoutStat> compareByHandType =
            Comparator.comparing((NiuNiuPayoutStat o) -> HAND_TYPE_SORT_MAP.get( o.getHand()) );

    /**
     * Settings are loaded first because the no-history branch below seeds the jackpots from them.
     * The display values are copied next so the catch-up task starts with no gap.
     */
    public NiuNiuController(DAO dao)
    {
        this.dao = dao;

        // read settings from DB
        initJackpotValues();

        // The last saved change row holds the jackpot values as they were after the most recent
        // bet or payout. When there is no history, each jackpot starts at its configured initial
        // value.
        NiuNiuJackpotChanges niuNiuJackpot = this.dao.loadLastNiuNiuJackpotChanges();
        if (niuNiuJackpot == null) {
            rfProgressiveValue = initialRfProgressive;
            sfProgressiveValue = initialSfProgressive;
            fokProgressiveValue = initialFokProgressive;
            unnProgressiveValue = initialUnnProgressive;
        }
        else {
            rfProgressiveValue = niuNiuJackpot.getRfProgressiveValue();
            sfProgressiveValue = niuNiuJackpot.getSfProgressiveValue();
            fokProgressiveValue = niuNiuJackpot.getFokProgressiveValue();
            unnProgressiveValue = niuNiuJackpot.getUnnProgressiveValue();
        }
        
        rfDisplayValue = rfProgressiveValue;
        sfDisplayValue = sfProgressiveValue;
        fokDisplayValue = fokProgressiveValue;
        unnDisplayValue = unnProgressiveValue;
        
        if (ENABLE_INC_MODE) {
            startIncrementTask();
        }

        // Copies the default-locale symbols, then fixes both separators so the formatted numbers
        // look the same on every host.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(THOUSANDS_SEPARATOR);
        symbols.setDecimalSeparator('.');

        // With these symbols, 133000000.0 formats as "133,000,000.00" and as "133,000,000" without
        // cents.
        formatter = new DecimalFormat("###,###.00", symbols);
        formatterNoCents = new DecimalFormat("###,###", symbols);
    }

    /**
     * Reads each setting by its property name. The DAO falls back to the matching DEFAULT_
     * constant when the property is absent. Call it only while holding the lock, or before the
     * controller is shared, because it overwrites fields that the routes read.
     */
    private void initJackpotValues() {
        initialRfProgressive = dao.loadPropertyOrDefaultLong( "NIU_NIU_INITIAL_RF_PROGRESSIVE", DEFAULT_INITIAL_RF_PROGRESSIVE );
        initialSfProgressive = dao.loadPropertyOrDefaultLong( "NIU_NIU_INITIAL_SF_PROGRESSIVE", DEFAULT_INITIAL_SF_PROGRESSIVE );
        initialFokProgressive = dao.loadPropertyOrDefaultLong( "NIU_NIU_INITIAL_FOK_PROGRESSIVE", DEFAULT_INITIAL_FOK_PROGRESSIVE );
        initialUnnProgressive = dao.loadPropertyOrDefaultLong( "NIU_NIU_INITIAL_UNN_PROGRESSIVE", DEFAULT_INITIAL_UNN_PROGRESSIVE );
        bonusBet = dao.loadPropertyOrDefaultLong( "NIU_NIU_BONUS_BET", DEFAULT_BONUS_BET );
        incRfPercentage = dao.loadPropertyOrDefaultLong( "NIU_NIU_INC_RF_PERCENTAGE", DEFAULT_INC_RF_PERCENTAGE );
        incSfPercentage = dao.loadPropertyOrDefaultLong( "NIU_NIU_INC_SF_PERCENTAGE", DEFAULT_INC_SF_PERCENTAGE );
        incFokPercentage = dao.loadPropertyOrDefaultLong( "NIU_NIU_INC_FOK_PERCENTAGE", DEFAULT_INC_FOK_PERCENTAGE );
        incUnnPercentage = dao.loadPropertyOrDefaultLong( "NIU_NIU_INC_UNN_PERCENTAGE", DEFAULT_INC_UNN_PERCENTAGE );
        winMessageDelay = dao.loadPropertyOrDefaultLong( "NIU_NIU_WIN_MESSAGE_DELAY", DEFAULT_WIN_MESSAGE_DELAY );
    }

    /**
     * Every two seconds, each display value that is below its progressive value rises by one
     * percent of the gap, but by at least 1. It never goes past the progressive value. Display
     * values that are at or above the target are left unchanged.
     */
    private void startIncrementTask() {

        incrementScheduler.scheduleAtFixedRate(() -> {
            // A task run by scheduleAtFixedRate that throws cancels all its later runs. Catching
            // and logging here keeps the ticks going.
            try {
                // Takes the same monitor as the deal, payout and settings handlers, so a tick
                // never reads a jackpot that is halfway through a reset.
                synchronized (NiuNiuController.this) {
                    if (rfDisplayValue < rfProgressiveValue) {
                        long diff = rfProgressiveValue - rfDisplayValue;
                        // With a gap of 150000, the step is 1500. With a gap of 50, diff / 100 is
                        // 0, so the step is raised to 1 and the display still reaches the target.
                        long increment = Math.max(1, diff / 100);
                        rfDisplayValue = Math.min(rfDisplayValue + increment, rfProgressiveValue);
                    }
                    
                    if (sfDisplayValue < sfProgressiveValue) {
                        long diff = sfProgressiveValue - sfDisplayValue;
                        long increment = Math.max(1, diff / 100);
                        sfDisplayValue = Math.min(sfDisplayValue + increment, sfProgressiveValue);
                    }
                    
                    if (fokDisplayValue < fokProgressiveValue) {
                        long diff = fokProgressiveValue - fokDisplayValue;
                        long increment = Math.max(1, diff / 100);
                        fokDisplayValue = Math.min(fokDisplayValue + increment, fokProgressiveValue);
                    }
                    
                    if (unnDisplayValue < unnProgressiveValue) {
                        long diff = unnProgressiveValue - unnDisplayValue;
                        long increment = Math.max(1, diff / 100);
                        unnDisplayValue = Math.min(unnDisplayValue + increment, unnProgressiveValue);
                    }
                }
            } catch (Exception e) {
                log.error("Error in increment task", e);
            }
        }, INCREMENT_INTERVAL_MS, INCREMENT_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }


    /**
     * Parses the deal JSON, checks that its session exists and has type "nn", stores the deal,
     * then raises the jackpots. The response is {"result": true} only when the deal was stored.
     */
    public Route serveDealCreate = (Request request, Response response) -> {
        log.info( "Niu Niu deal request received from {} : {}", request.ip(), request.body() );
        Gson gson = new GsonBuilder().create();
        NiuNiuDeal niuNiuDeal = gson.fromJson(request.body(), NiuNiuDeal.class);

        Map<String, Object> responseMap = new HashMap<>();

        // The session is looked up by the id sent in the request. The rest of the request's
        // session object is not used, and the stored session is what gets attached to the change
        // record.
        Session session = dao.getSession( niuNiuDeal.getSession().getId() );
        if (session != null && "nn".equals( session.getType() ))
        {
            // Set on the server before saving, so the deal and its BET record share one timestamp.
            niuNiuDeal.setCreatedAt( new Timestamp( System.currentTimeMillis() ) );
            Long eventId = dao.createNiuNiuDeal( niuNiuDeal );

            // For example, a bonus bet of 500000 and a count of 3 give a bet sum of 1500000.
            Long betSum = bonusBet * niuNiuDeal.getBonusBetCount();
            if (eventId != null) { // a deal that was not stored raises nothing
                synchronized (NiuNiuController.this) {
                    // Multiplying before dividing keeps precision in integer math. At 10 percent,
                    // 1500000 * 10 / 100 adds 150000. Any remainder is dropped, for example 5 * 10
                    // / 100 adds 0.
                    rfProgressiveValue += betSum* incRfPercentage/100;
                    sfProgressiveValue += betSum* incSfPercentage/100;
                    fokProgressiveValue += betSum* incFokPercentage/100;
                    unnProgressiveValue += betSum* incUnnPercentage/100;

                    // Written while still holding the lock, so the snapshot matches the values
                    // this deal produced and not values changed by a concurrent request.
                    NiuNiuJackpotChanges niuNiuJackpotChanges = new NiuNiuJackpotChanges();
                    niuNiuJackpotChanges.setEventType( "BET" );
                    niuNiuJackpotChanges.setEventDetails( "BET \u00D7 " + niuNiuDeal.getBonusBetCount() );
                    niuNiuJackpotChanges.setEventId( eventId );
                    niuNiuJackpotChanges.setEventSum( betSum );
                    niuNiuJackpotChanges.setCreatedAt( niuNiuDeal.getCreatedAt() );
                    niuNiuJackpotChanges.setSession( session );
                    niuNiuJackpotChanges.setRfProgressiveValue( rfProgressiveValue );
                    niuNiuJackpotChanges.setSfProgressiveValue( sfProgressiveValue );
                    niuNiuJackpotChanges.setFokProgressiveValue( fokProgressiveValue );
                    niuNiuJackpotChanges.setUnnProgressiveValue( unnProgressiveValue );
                    dao.createNiuNiuJackpotChanges( niuNiuJackpotChanges );
                }
            }

            responseMap.put( "result", eventId != null );
        }
        else
        {
            responseMap.put( "result", false );
        }

        String json = gson.toJson( responseMap );
        log.info( "Niu Niu deal response: {}", json );
        return json;
    };

    /**
     * Handles one request that can name several jackpots. Each named jackpot is paid at its
     * current amount, reset, recorded as a PAYOUT, and added to the win banner. The response is
     * true whenever the session is valid.
     */
    public Route servePayoutCreate = (Request request, Response response) -> {
        log.info( "Niu Niu payout request received from {} : {}", request.ip(), request.body() );
        Gson gson = new GsonBuilder().create();
        NiuNiuPayouts niuNiuPayouts = gson.fromJson(request.body(), NiuNiuPayouts.class);

        Map<String, Object> responseMap = new HashMap<>();



        Session session = this.dao.getSession( niuNiuPayouts.getSession().getId() );
        List<NiuNiuJackpotData> niuNiuJackpotData = new ArrayList<>();

        if (session != null && "nn".equals( session.getType() ))
        {
            // One timestamp shared by every payout and change record from this request.
            Timestamp createdAt = new Timestamp( System.currentTimeMillis() );

            // The lock is held across the whole loop, so a deal cannot raise a jackpot between
            // reading its payout sum and resetting it.
            synchronized (NiuNiuController.this) {
                for (String jackpot : niuNiuPayouts.getJackpots()) {
                    NiuNiuPayout niuNiuPayout = new NiuNiuPayout();
                    niuNiuPayout.setCreatedAt( createdAt );
                    niuNiuPayout.setName( jackpot );
                    niuNiuPayout.setSession( session );
                    // Read before the reset below, so the payout stores the amount that was won.
                    niuNiuPayout.setSum( getPayoutSum( jackpot ) );
                    // A confirmator is attached only when it carries an id.
                    if ( niuNiuPayouts.getConfirmator() != null && niuNiuPayouts.getConfirmator().getId() != null ) {
                        niuNiuPayout.setConfirmedBy( niuNiuPayouts.getConfirmator() );
                    }

                    Long eventId = dao.createNiuNiuPayout( niuNiuPayout );

                    // Stored as a negative amount so PAYOUT rows subtract from the history, while
                    // BET rows add to it.
                    Long eventSum = -niuNiuPayout.getSum();
                    // Stays empty for a name other than RF, SF, FOK or UNN. Such a name adds no
                    // banner line and resets nothing, yet a PAYOUT record is still written.
                    String displayName = "";
                    if ("RF".equals( jackpot )) {
                        // The value is divided by 100 first. Cents are dropped when the bonus bet
                        // is 100 or more, so 13300000000 becomes "133,000,000" and not
                        // "133,000,000.00".
                        String sum = bonusBet >= 100 ? formatterNoCents.format( rfProgressiveValue/100d ) : formatter.format( rfProgressiveValue/100d );
                        displayName = "ROYAL FLUSH";
                        niuNiuJackpotData.add( new NiuNiuJackpotData( session.getTable(), displayName, sum + " %EUR%" ));

                        // Both values are set to the initial amount so that clients see the drop
                        // at once, instead of waiting for the catch-up task, which only moves
                        // upward.
                        rfProgressiveValue = initialRfProgressive;
                        rfDisplayValue = initialRfProgressive;
                    }
                    else if ("SF".equals( jackpot )) {
                        String sum = bonusBet >= 100 ? formatterNoCents.format( sfProgressiveValue/100d ) : formatter.format( sfProgressiveValue/100d );
                        displayName = "STRAIGHT FLUSH";
                        niuNiuJackpotData.add( new NiuNiuJackpotData( session.getTable(), displayName, sum + " %EUR%" ));

                        sfProgressiveValue = initialSfProgressive;
                        sfDisplayValue = initialSfProgressive;
                    }
                    else if ("FOK".equals( jackpot )) {
                        String sum = bonusBet >= 100 ? formatterNoCents.format( fokProgressiveValue/100d ) : formatter.format( fokProgressiveValue/100d );
                        displayName = "FOUR OF A KIND";
                        niuNiuJackpotData.add( new NiuNiuJackpotData( session.getTable(), displayName, sum + " %EUR%" ));

                        fokProgressiveValue = initialFokProgressive;
                        fokDisplayValue = initialFokProgressive;
                    }
                    else if ("UNN".equals( jackpot )) {
                        String sum = bonusBet >= 100 ? formatterNoCents.format( unnProgressiveValue/100d ) : formatter.format( unnProgressiveValue/100d );
                        displayName = "ULTIMATE NIU NIU";
                        niuNiuJackpotData.add( new NiuNiuJackpotData( session.getTable(), displayName, sum + " %EUR%" ));

                        unnProgressiveValue = initialUnnProgressive;
                        unnDisplayValue = initialUnnProgressive;
                    }

                    // Built after the reset, so the snapshot shows the jackpot already back at its
                    // initial value.
                    NiuNiuJackpotChanges niuNiuJackpotChanges = new NiuNiuJackpotChanges();
                    niuNiuJackpotChanges.setEventType( "PAYOUT" );
                    niuNiuJackpotChanges.setEventDetails( displayName );
                    niuNiuJackpotChanges.setEventId( eventId );
                    niuNiuJackpotChanges.setEventSum( eventSum );
                    niuNiuJackpotChanges.setCreatedAt( createdAt );
                    niuNiuJackpotChanges.setSession( session );
                    niuNiuJackpotChanges.setRfProgressiveValue( rfProgressiveValue );
                    niuNiuJackpotChanges.setSfProgressiveValue( sfProgressiveValue );
                    niuNiuJackpotChanges.setFokProgressiveValue( fokProgressiveValue );
                    niuNiuJackpotChanges.setUnnProgressiveValue( unnProgressiveValue );
                    dao.createNiuNiuJackpotChanges( niuNiuJackpotChanges );
                }
            }

            // The banner is replaced with this request's wins. A clear is then scheduled for this
            // message only.
            if (!niuNiuJackpotData.isEmpty()) {
                String message = getJackpotMessage( niuNiuJackpotData );
                jackpotMessage = message;

                // A new single-thread executor per win. Shutting it down right away still lets the
                // delayed clear run, because default shutdown keeps pending delayed tasks, and its
                // thread then ends.
                ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                // a later win keeps its own message for its whole delay
                Runnable task = () -> { if (jackpotMessage == message) jackpotMessage = ""; };
                scheduler.schedule(task, winMessageDelay, TimeUnit.SECONDS);
                scheduler.shutdown();
            }
            // True even when the list was empty or the names matched no jackpot.
            responseMap.put( "result", true );
        }
        else
        {
            responseMap.put( "result", false );
        }

        String json = gson.toJson( responseMap );
        log.info( "Niu Niu payout response: {}", json );
        return json;
    };

    /**
     * True when any row has the given hand name. A null hand on a row does not match.
     */
    private boolean hasBetStat(List<NiuNiuPayoutStat> list, String bet) {
        return list.stream().filter( n -> bet.equals( n.getHand() ) ).findFirst().orElse( null ) != null;
    }

    /**
     * Returns payout statistics for the filter. Any of the four hand types that has no row gets an
     * empty row, the rows are sorted into the fixed order, and a "Total" row summing the count and
     * amount columns is appended last.
     */
    public Route serveDealStat = (Request request, Response response) -> {
        NiuNiuDealFilter niuNiuDealFilter =  RequestHelper.convert(request.queryString(), NiuNiuDealFilter.class);
        List<NiuNiuPayoutStat> niuNiuDealStatList = dao.getNiuNiuPayoutStat(niuNiuDealFilter);
        if ( !hasBetStat( niuNiuDealStatList, "ROYAL FLUSH") ) niuNiuDealStatList.add( new NiuNiuPayoutStat("ROYAL FLUSH")) ;
        if ( !hasBetStat( niuNiuDealStatList, "STRAIGHT FLUSH") ) niuNiuDealStatList.add( new NiuNiuPayoutStat("STRAIGHT FLUSH")) ;
        if ( !hasBetStat( niuNiuDealStatList, "FOUR OF A KIND") ) niuNiuDealStatList.add( new NiuNiuPayoutStat("FOUR OF A KIND")) ;
        if ( !hasBetStat( niuNiuDealStatList, "ULTIMATE NIU NIU") ) niuNiuDealStatList.add( new NiuNiuPayoutStat("ULTIMATE NIU NIU")) ;

        // Sorting happens before the Total row is added. "Total" has no rank in
        // HAND_TYPE_SORT_MAP, so adding it first would break the sort.
        niuNiuDealStatList.sort( compareByHandType );
        NiuNiuPayoutStat total = new NiuNiuPayoutStat("Total");
        for (NiuNiuPayoutStat t : niuNiuDealStatList) {
            total.setTotal( total.getTotal() + t.getTotal() );
            total.setTotalSum( total.getTotalSum() + t.getTotalSum() );
        }
        niuNiuDealStatList.add( total );

        Map<String, Object> result = new HashMap<>();
        result.put("total", 5);
        result.put("rows", niuNiuDealStatList );

        Gson gson = new Gson();
        return gson.toJson( result);
    };

    /**
     * Returns totalIn from the BET group and totalOut from the PAYOUT group. A group that has no
     * row reports "0".
     */
    public Route serveTotalList = (Request request, Response response) -> {
        NiuNiuDealFilter niuNiuDealFilter =  RequestHelper.convert(request.queryString(), NiuNiuDealFilter.class);
        List<NiuNiuTotal> niuNiuTotal = dao.getNiuNiuTotalSum( niuNiuDealFilter );
        NiuNiuTotal totalIn = niuNiuTotal.stream().filter( t -> "BET".equals( t.getEventType() ) ).findFirst().orElse( new NiuNiuTotal("BET", "0"));
        NiuNiuTotal totalOut = niuNiuTotal.stream().filter( t -> "PAYOUT".equals( t.getEventType() ) ).findFirst().orElse( new NiuNiuTotal("PAYOUT", "0"));

        Map<String, String> result = new HashMap<>();
        result.put( "totalIn", totalIn.getTotalSum() );
        result.put( "totalOut", totalOut.getTotalSum() );

        Gson gson = new Gson();
        return gson.toJson( result);
    };

    /**
     * Returns one page of jackpot change rows, filtered by the query string and an optional
     * eventType, together with the total count for the same filter.
     */
    public Route serveChangesList = (Request request, Response response) -> {
        String sLimit =  request.queryParamOrDefault( "limit", "10" );
        String sOffset =  request.queryParamOrDefault( "offset", "0" );
        NiuNiuDealFilter niuNiuDealFilter =  RequestHelper.convert(request.queryString(), NiuNiuDealFilter.class);
        String eventType = request.queryParams("eventType");

        // limit defaults to 10 and offset to 0. A value that is not a whole number throws
        // NumberFormatException here, before any DAO call is made.
        Integer limit =  Integer.valueOf(sLimit);
        Integer offset =  Integer.valueOf(sOffset);

        Integer count = dao.getNiuNiuChangesCount(niuNiuDealFilter, eventType);
        List<NiuNiuJackpotChanges> niuNiuChangesList = dao.getNiuNiuChangesList(limit, offset, niuNiuDealFilter, eventType);

        Map<String, Object> result = new HashMap<>();
        result.put("total", count);
        result.put("rows", niuNiuChangesList);

        Gson gson = new Gson();
        return gson.toJson( result);
    };

    /**
     * Builds a header followed by one block per win. Each block is preceded by a blank line and
     * reads like "ROYAL FLUSH WON / 133,000,000 %EUR% / AT TABLE 7" on three lines.
     */
    private String getJackpotMessage(List<NiuNiuJackpotData> niuNiuJackpotData) {
        String header = "CONGRATULATIONS!\n";
        String jackpotPlaceholder = "%s WON\n %s\nAT TABLE %s\n";
        String message = header;
        for (NiuNiuJackpotData niuNiuJackpotDatum : niuNiuJackpotData) {
            String placeholder = String.format( jackpotPlaceholder, niuNiuJackpotDatum.getName(), niuNiuJackpotDatum.getSum(), niuNiuJackpotDatum.getTable() );
            message += "\n" + placeholder;
        }

        return message;
    }

    /**
     * Returns the current real value of the named jackpot, or null for any other name. The caller
     * must hold the lock so the value cannot change before the reset.
     */
    private Long getPayoutSum(String jackpot) {
        switch (jackpot)
        {
            case "RF": return rfProgressiveValue;
            case "SF": return sfProgressiveValue;
            case "FOK": return fokProgressiveValue;
            case "UNN": return unnProgressiveValue;
        }
        return null;
    }

    /**
     * Polled by clients. It returns the display values under the progressive keys, along with the
     * bonus bet, the banner delay and, while it is set and non-empty, the win message.
     */
    public Route serveUpdate = (Request request, Response response) -> {

        Gson gson = new GsonBuilder().create();
        Map<String, Object> responseMap = new HashMap<>();

        responseMap.put("rfProgressiveValue", rfDisplayValue);

        responseMap.put("sfProgressiveValue", sfDisplayValue);

        responseMap.put("fokProgressiveValue", fokDisplayValue);

        responseMap.put("unnProgressiveValue", unnDisplayValue);

        responseMap.put("bonusBet", bonusBet);

        responseMap.put("winMessageDelay", winMessageDelay);

        if (jackpotMessage != null && !jackpotMessage.isEmpty()) {
           responseMap.put("winningMessage", jackpotMessage);
        }

        String json = gson.toJson( responseMap );
        return json;
    };


    /**
     * Returns the current settings as one row, with count fixed at 1.
     */
    public Route serveJackpots = (Request request, Response response) -> {


        Gson gson = new GsonBuilder().create();

        Map<String, Object> settingsMap = new HashMap<>();
        settingsMap.put( "initialRfProgressive", initialRfProgressive );
        settingsMap.put( "initialSfProgressive", initialSfProgressive );
        settingsMap.put( "initialFokProgressive", initialFokProgressive );
        settingsMap.put( "initialUnnProgressive", initialUnnProgressive );
        settingsMap.put( "bonusBet", bonusBet );
        settingsMap.put( "incRfPercentage", incRfPercentage );
        settingsMap.put( "incSfPercentage", incSfPercentage );
        settingsMap.put( "incFokPercentage", incFokPercentage );
        settingsMap.put( "incUnnPercentage", incUnnPercentage );
        settingsMap.put( "winMessageDelay", winMessageDelay );

        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add( settingsMap );

        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put("count", 1);
        responseMap.put("rows", rows);

        String json = gson.toJson( responseMap );
        return json;
    };

    /**
     * Returns the default when the key is absent or maps to null, otherwise the stored value.
     */
    private String mapParamOrDefault(Map<String, String> map, String name, String defaultValue)
    {
        String value = defaultValue;
        if ( map.containsKey( name ) && map.get( name ) != null )
        {
            value = map.get( name );
        }
        return value;
    }

    /**
     * Applies changed settings one at a time. Each step runs only while every earlier step
     * succeeded. Properties written before a failure stay written, but the fields are reloaded
     * only when every step succeeded.
     */
    public Route serveJackpotsUpdate = (Request request, Response response) -> {

        Gson gson = new GsonBuilder().create();
        // Keys missing from the body keep the current value, which then equals its own string
        // form, so no update is sent for them.
        Map<String, String> settings = gson.fromJson( request.body(), Map.class );

        String sInitialRfProgressive = mapParamOrDefault( settings, "initialRfProgressive", String.valueOf( initialRfProgressive ) );
        String sInitialSfProgressive = mapParamOrDefault( settings, "initialSfProgressive", String.valueOf( initialSfProgressive ) );
        String sInitialFokProgressive = mapParamOrDefault( settings, "initialFokProgressive", String.valueOf( initialFokProgressive ) );
        String sInitialUnnProgressive = mapParamOrDefault( settings, "initialUnnProgressive", String.valueOf( initialUnnProgressive ) );
        String sBonusBet = mapParamOrDefault( settings, "bonusBet", String.valueOf( bonusBet ) );
        String sIncRfPercentage = mapParamOrDefault( settings, "incRfPercentage", String.valueOf( incRfPercentage ) );
        String sIncSfPercentage = mapParamOrDefault( settings, "incSfPercentage", String.valueOf( incSfPercentage ) );
        String sIncFokPercentage = mapParamOrDefault( settings, "incFokPercentage", String.valueOf( incFokPercentage ) );
        String sIncUnnPercentage = mapParamOrDefault( settings, "incUnnPercentage", String.valueOf( incUnnPercentage ) );
        String sWinMessageDelay = mapParamOrDefault( settings, "winMessageDelay", String.valueOf( winMessageDelay ) );

        Boolean result = true;

        // Taken before any change. A jackpot that still sits exactly at its initial value, such as
        // one just paid out, moves to the new initial value on reload. Jackpots that have grown
        // keep their amount.
        boolean refreshRfProgressive = rfProgressiveValue != null && initialRfProgressive == rfProgressiveValue;
        boolean refreshSfProgressive = sfProgressiveValue != null && initialSfProgressive == sfProgressiveValue;
        boolean refreshFokProgressive = fokProgressiveValue != null && initialFokProgressive == fokProgressiveValue;
        boolean refreshUnnProgressive = unnProgressiveValue != null && initialUnnProgressive == unnProgressiveValue;

        // A property is written only when its text differs from the current value, so "10" against
        // 10 causes no write.
        if (result && sInitialRfProgressive != null && !String.valueOf( initialRfProgressive ).equals( sInitialRfProgressive ))
        {
            result = dao.updateProperty( "NIU_NIU_INITIAL_RF_PROGRESSIVE", sInitialRfProgressive );
        }

        if ( result && sInitialSfProgressive != null && !String.valueOf( initialSfProgressive ).equals( sInitialSfProgressive ))
        {
            result = dao.updateProperty( "NIU_NIU_INITIAL_SF_PROGRESSIVE", sInitialSfProgressive );
        }

        if ( result && sInitialFokProgressive != null && !String.valueOf( initialFokProgressive ).equals( sInitialFokProgressive ))
        {
            result = dao.updateProperty( "NIU_NIU_INITIAL_FOK_PROGRESSIVE", sInitialFokProgressive );
        }

        if ( result && sInitialUnnProgressive != null && !String.valueOf( initialUnnProgressive ).equals( sInitialUnnProgressive ))
        {
            result = dao.updateProperty( "NIU_NIU_INITIAL_UNN_PROGRESSIVE", sInitialUnnProgressive );
        }

        if ( result && sBonusBet != null && !String.valueOf( bonusBet ).equals( sBonusBet ))
        {
            result = dao.updateProperty( "NIU_NIU_BONUS_BET", sBonusBet );
        }

        // Percent values must parse as a whole number from 1 to 49. Otherwise result becomes
        // false, and every later setting is skipped.
        if (result && sIncRfPercentage != null && !String.valueOf( incRfPercentage ).equals( sIncRfPercentage ))
        {
            long rfPrc = 0L;
            try {
                rfPrc = Long.parseLong( sIncRfPercentage );
            }
            catch (NumberFormatException e) {
                result = false;
            }

            // A parse failure leaves rfPrc at 0, which also fails this range check.
            if (rfPrc <= 0 || rfPrc >= 50) result = false;

            if ( result ) result = dao.updateProperty( "NIU_NIU_INC_RF_PERCENTAGE", sIncRfPercentage );
        }

        if ( result && sIncSfPercentage != null && !String.valueOf( incSfPercentage ).equals( sIncSfPercentage ))
        {
            long sfPrc = 0L;
            try {
                sfPrc = Long.parseLong( sIncSfPercentage );
            }
            catch (NumberFormatException e) {
                result = false;
            }

            if (sfPrc <= 0 || sfPrc >= 50) result = false;

            if ( result && !dao.updateProperty( "NIU_NIU_INC_SF_PERCENTAGE", sIncSfPercentage ) ) result = false;
        }

        if ( result && sIncFokPercentage != null && !String.valueOf( incFokPercentage ).equals( sIncFokPercentage ))
        {
            long fokPrc = 0L;
            try {
                fokPrc = Long.parseLong( sIncFokPercentage );
            }
            catch (NumberFormatException e) {
                result = false;
            }

            if (fokPrc <= 0 || fokPrc >= 50) result = false;

            if ( result && !dao.updateProperty( "NIU_NIU_INC_FOK_PERCENTAGE", sIncFokPercentage ) ) result = false;
        }

        if ( result && sIncUnnPercentage != null && !String.valueOf( incUnnPercentage ).equals( sIncUnnPercentage ))
        {
            long unnPrc = 0L;
            try {
                unnPrc = Long.parseLong( sIncUnnPercentage );
            }
            catch (NumberFormatException e) {
                result = false;
            }

            if (unnPrc <= 0 || unnPrc >= 50) result = false;

            if ( result && !dao.updateProperty( "NIU_NIU_INC_UNN_PERCENTAGE", sIncUnnPercentage ) ) result = false;
        }

        if ( result && sWinMessageDelay != null && !String.valueOf( winMessageDelay ).equals(sWinMessageDelay))
        {
            result = dao.updateProperty( "NIU_NIU_WIN_MESSAGE_DELAY", sWinMessageDelay );
        }

        // Reloads every setting from the database under the lock, then moves the flagged jackpots,
        // and their display values, to the new initial amounts.
        if (result) {
            // reload values
            synchronized (NiuNiuController.this)
            {
                initJackpotValues();
                if ( refreshRfProgressive )
                {
                    rfProgressiveValue = initialRfProgressive;
                    rfDisplayValue = initialRfProgressive;
                }

                if ( refreshSfProgressive )
                {
                    sfProgressiveValue = initialSfProgressive;
                    sfDisplayValue = initialSfProgressive;
                }

                if ( refreshFokProgressive )
                {
                    fokProgressiveValue = initialFokProgressive;
                    fokDisplayValue = initialFokProgressive;
                }

                if ( refreshUnnProgressive )
                {
                    unnProgressiveValue = initialUnnProgressive;
                    unnDisplayValue = initialUnnProgressive;
                }
            }
        }

        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put("result", result);

        String json =  gson.toJson( responseMap );
        return json;
    };

    /**
     * Streams all change rows matching the filter as a CSV attachment. The filter's own text is
     * appended to the base file name.
     */
    public Route serveJackpotHistoryReportDownload = (Request request, Response response) ->
    {
        NiuNiuDealFilter niuNiuDealFilter =  RequestHelper.convert(request.queryString(), NiuNiuDealFilter.class);
        List<NiuNiuJackpotChanges> niuNiuJackpotChanges = dao.getAllNiuNiuChangesList(niuNiuDealFilter);

        CSVHelper<NiuNiuJackpotChanges> csvHelper = new CSVHelper<>();
        String csv = csvHelper.getCSV(niuNiuJackpotChanges);


        String filename = "Niu Niu Jackpot Payout Report";
        if (niuNiuDealFilter != null)
        {
            filename += niuNiuDealFilter.toCSVFileName();

        }
        filename += ".csv";


        // The headers and status are set before the body is written, because writing to the raw
        // stream commits them.
        response.type("text/csv");
        response.header("Content-Disposition","attachment;filename="+filename);
        response.status(200);
        HttpServletResponse raw = response.raw();

        // The text is encoded with the platform default charset, then the stream is flushed and
        // closed. The handler returns the raw response instead of a body string.
        raw.getOutputStream().write(csv.getBytes());
        raw.getOutputStream().flush();
        raw.getOutputStream().close();
        return response.raw();
    };


    // stops the display increment scheduler
    public void shutdown() {
        // No new ticks start after this call. It waits up to five seconds for a running tick, then
        // interrupts it.
        incrementScheduler.shutdown();
        try {

            if (!incrementScheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                incrementScheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            // Also forces a stop if the calling thread is interrupted while it waits.
            incrementScheduler.shutdownNow();
        }
    }

}
