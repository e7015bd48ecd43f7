/*
 * Serves Black Jack deal results as Spark routes backed by the shared DAO, replying with Gson
 * JSON. The list route pages deals and reports the count for the whole filter. The stat route
 * makes sure each of the ten outcome categories has a row, sorts them as BUST, BJ, SJ, GJ, 17 to
 * 21, then PUSH, appends a Total row and gives each row its percentage of that total. The create
 * route saves a posted deal only when its session exists and has type "bj", with the creation time
 * set on the server.
 */
package com.norvonex.statistics.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.filter.impl.BJDealFilter;
import com.norvonex.statistics.model.BJDeal;
import com.norvonex.statistics.model.BJDealStat;
import com.norvonex.statistics.model.Session;
import com.norvonex.statistics.util.MathHelper;
import com.norvonex.statistics.util.RequestHelper;

import java.sql.Timestamp;
import java.util.AbstractMap;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.Route;

public class BlackJackController {

    private static final Logger log = LoggerFactory.getLogger(BlackJackController.class);

    DAO dao;

    /**
     * Sort ranks for the stat rows: BUST first at 0, the three letter codes at 1 to 3, hand values
     * at their own number, and PUSH last at 22. The map's size, ten, also sets the reported row
     * count.
     */
    private static Map<String, Integer> BET_TYPE_SORT_MAP = Stream.of(
            new AbstractMap.SimpleImmutableEntry<>("PUSH", 22),
            new AbstractMap.SimpleImmutableEntry<>("BUST", 0),
            new AbstractMap.SimpleImmutableEntry<>("GJ", 3),
            new AbstractMap.SimpleImmutableEntry<>("SJ", 2),
            new AbstractMap.SimpleImmutableEntry<>("BJ", 1),
            new AbstractMap.SimpleImmutableEntry<>("17", 17),
            new AbstractMap.SimpleImmutableEntry<>("18", 18),
            new AbstractMap.SimpleImmutableEntry<>("19", 19),
            new AbstractMap.SimpleImmutableEntry<>("20", 20),
            new AbstractMap.SimpleImmutableEntry<>("21", 21)
            ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

    /**
     * Compares the looked-up ranks, so every row it sorts must carry a bet that is a key of the
     * map.
     */
    private static Comparator<BJDealStat> compareByBetType = Comparator.comparing(o -> BET_TYPE_SORT_MAP.get(o.getBet()));

    public BlackJackController(DAO dao) {
        this.dao = dao;
    }

    public Route serveDealList = ((request, response) -> {
        String sLimit = request.queryParamOrDefault("limit", "10");
        String sOffset = request.queryParamOrDefault("offset", "0");
        BJDealFilter bjDealFilter = RequestHelper.convert(request.queryString(), BJDealFilter.class);
        // Defaults are 10 rows from offset 0; non-numeric input makes Integer.valueOf throw
        // NumberFormatException.
        Integer limit = Integer.valueOf(sLimit);
        Integer offset = Integer.valueOf(sOffset);
        // The same filter without paging gives the full match count, while rows holds only one
        // page.
        Integer count = dao.getBJDealCount(bjDealFilter);
        List<BJDeal> bjDealList = dao.getBJDealList(limit, offset, bjDealFilter);
        Map<String, Object> result = new HashMap<>();
        result.put("total", count);
        result.put("rows", bjDealList);
        Gson gson = new Gson();
        return gson.toJson(result);
    });

    /**
     * True when any row's bet equals the given name; a row with a null bet never matches.
     */
    private boolean hasBetStat(List<BJDealStat> list, String bet) {
        return list.stream()
                .filter(stat -> bet.equals(stat.getBet()))
                .findFirst().orElse(null) != null;
    }

    public Route serveDealStat = ((request, response) -> {
        BJDealFilter bjDealFilter = RequestHelper.convert(request.queryString(), BJDealFilter.class);
        List<BJDealStat> bjDealStatList = dao.getBJDealResultStat(bjDealFilter);
        // Each missing category is appended as a row built from its name only, so the output
        // covers all ten. The order of appending does not matter because the list is sorted right
        // after.
        if(!hasBetStat(bjDealStatList, "PUSH")) {
            bjDealStatList.add(new BJDealStat("PUSH"));
        }
        if(!hasBetStat(bjDealStatList, "BUST")) {
            bjDealStatList.add(new BJDealStat("BUST"));
        }
        if(!hasBetStat(bjDealStatList, "GJ")) {
            bjDealStatList.add(new BJDealStat("GJ"));
        }
        if(!hasBetStat(bjDealStatList, "SJ")) {
            bjDealStatList.add(new BJDealStat("SJ"));
        }
        if(!hasBetStat(bjDealStatList, "BJ")) {
            bjDealStatList.add(new BJDealStat("BJ"));
        }
        if(!hasBetStat(bjDealStatList, "17")) {
            bjDealStatList.add(new BJDealStat("17"));
        }
        if(!hasBetStat(bjDealStatList, "18")) {
            bjDealStatList.add(new BJDealStat("18"));
        }
        if(!hasBetStat(bjDealStatList, "19")) {
            bjDealStatList.add(new BJDealStat("19"));
        }
        if(!hasBetStat(bjDealStatList, "20")) {
            bjDealStatList.add(new BJDealStat("20"));
        }
        if(!hasBetStat(bjDealStatList, "21")) {
            bjDealStatList.add(new BJDealStat("21"));
        }
        bjDealStatList.sort(compareByBetType);
        BJDealStat total = new BJDealStat("Total");
        // Only the total counts are summed, so the Total row has no per-column breakdown. The loop
        // runs before Total is appended, so Total is not counted twice.
        for (BJDealStat t : bjDealStatList) {
            total.setTotal(total.getTotal()+t.getTotal());
        }
        bjDealStatList.add(total);
        // The loop below overwrites this with total/total*100, which is again 100. Example: BUST
        // 2, 20 6, 21 2 gives a total of 10 and percents of 20.0, 60.0 and 20.0. A zero total
        // gives NaN before rounding.
        total.setPercent(100d);
        for (BJDealStat stat : bjDealStatList) {
            stat.setPercent(MathHelper.round((double) stat.getTotal() / total.getTotal() * 100, 2));
        }

        Map<String, Object> result = new HashMap<>();
        // Ten categories plus Total gives 11, which matches the rows when the DAO returns only
        // known categories.
        result.put("total", BET_TYPE_SORT_MAP.size()+1);
        result.put("rows", bjDealStatList);
        Gson gson = new Gson();
        return gson.toJson(result);
    });

    public Route serveDealCreate = ((request, response) -> {
        log.info("Black Jack result request received from {} : {}", request.ip(), request.body());
        Gson gson = new GsonBuilder().create();
        BJDeal bjDeal = gson.fromJson(request.body(), BJDeal.class);
        Map<String, Object> responseMap = new HashMap<>();
        // The body must include a session with an id. If that session is not found, or its type is
        // not "bj", the reply is result false and nothing is saved.
        Session session = dao.getSession(bjDeal.getSession().getId());
        if(session != null && "bj".equals(session.getType())) {
            // The server clock sets the creation time and overrides any value in the body.
            bjDeal.setCreatedAt(new Timestamp(System.currentTimeMillis()));
            boolean result = dao.createBjDeal(bjDeal);
            responseMap.put("result", result);
        } else {
            responseMap.put("result", false);
        }
        String json = gson.toJson(responseMap);
        log.info("Black Jack result response: {}", json);
        return json;
    });
}
