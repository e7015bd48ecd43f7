/*
 * Serves Banca Francesa dice results as Spark routes that read and write through the shared DAO
 * and reply with Gson JSON. The list route returns one page of rows and the count for the whole
 * filter. The stat route adds a row for any of the three bet types the DAO left out, sorts them,
 * appends a Total row and gives every row its percentage of that total. The create route stores a
 * posted result only when its session exists and has type "bf".
 */
package com.norvonex.statistics.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.filter.impl.DiceFilter;
import com.norvonex.statistics.model.Dice;
import com.norvonex.statistics.model.DiceStat;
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

public class BancaFrancesaController {

    private static final Logger log = LoggerFactory.getLogger(BancaFrancesaController.class);

    DAO dao;

    /**
     * Fixes the display order Pequeno, Ases, Grande; Collectors.toMap throws if a key repeats.
     */
    private static Map<String, Integer> BET_TYPE_SORT_MAP = Stream.of(
            new AbstractMap.SimpleImmutableEntry<>("Pequeno", 1),
            new AbstractMap.SimpleImmutableEntry<>("Ases", 2),
            new AbstractMap.SimpleImmutableEntry<>("Grande", 3)
    ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

    /**
     * Compares the ranks looked up in the map above, so every row it sorts must carry one of those
     * three bets.
     */
    private static Comparator<DiceStat> compareByBetType = Comparator.comparing(o -> BET_TYPE_SORT_MAP.get(o.getBet()));

    public BancaFrancesaController(DAO dao) {
        this.dao = dao;
    }

    public Route serveDiceList = ((request, response) -> {
        String sLimit = request.queryParamOrDefault("limit", "10");
        String sOffset = request.queryParamOrDefault("offset", "0");
        DiceFilter diceFilter = RequestHelper.convert(request.queryString(), DiceFilter.class);
        // limit and offset default to 10 and 0; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        Integer limit = Integer.valueOf(sLimit);
        Integer offset = Integer.valueOf(sOffset);
        // The count uses the same filter without paging, so total is the size of the whole match
        // while rows holds one page.
        Integer count = dao.getDiceCount(diceFilter);
        List<Dice> diceList = dao.getDiceList(limit, offset, diceFilter);
        Map<String, Object> result = new HashMap<>();
        result.put("total", count);
        result.put("rows", diceList);
        Gson gson = new Gson();
        return gson.toJson(result);
    });

    /**
     * True when any row's bet equals the given name; rows with a null bet never match.
     */
    private boolean hasBetStat(List<DiceStat> list, String bet) {
        return list.stream()
                .filter(stat -> bet.equals(stat.getBet()))
                .findFirst().orElse(null) != null;
    }

    public Route serveDiceStat = ((request, response) -> {
        DiceFilter diceFilter = RequestHelper.convert(request.queryString(), DiceFilter.class);
        List<DiceStat> diceStats = dao.getDiceResultStat(diceFilter);
        // Each bet type the DAO did not return gets a row built from its name alone, so the table
        // always lists all three.
        if(!hasBetStat(diceStats, "Pequeno")) {
            diceStats.add(new DiceStat("Pequeno"));
        }
        if(!hasBetStat(diceStats, "Ases")) {
            diceStats.add(new DiceStat("Ases"));
        }
        if(!hasBetStat(diceStats, "Grande")) {
            diceStats.add(new DiceStat("Grande"));
        }

        diceStats.sort(compareByBetType);
        DiceStat total = new DiceStat("Total");
        // Runs before Total joins the list, so Total is not added to itself.
        for (DiceStat t : diceStats) {
            total.setT1(total.getT1()+t.getT1());
            total.setT2(total.getT2()+t.getT2());
            total.setT3(total.getT3()+t.getT3());
            total.setTotal(total.getTotal()+t.getTotal());
        }
        diceStats.add(total);
        // The loop below also visits Total and recomputes total/total*100, which is 100. Example:
        // Pequeno 1, Ases 1, Grande 1 gives a total of 3 and 33.33 for each bet. A zero total
        // makes the double division NaN before rounding.
        total.setPercent(100d);
        for (DiceStat stat : diceStats) {
            stat.setPercent(MathHelper.round((double) stat.getTotal() / total.getTotal() * 100, 2));
        }

        Map<String, Object> result = new HashMap<>();
        // Fixed at 4, the three bet rows plus Total.
        result.put("total", 4);
        result.put("rows", diceStats);
        Gson gson = new Gson();
        return gson.toJson(result);
    });

    public Route serveDiceCreate = ((request, response) -> {
        log.info("Banca Francesa result request received from {} : {}", request.ip(), request.body());
        Gson gson = new GsonBuilder().create();
        Dice dice = gson.fromJson(request.body(), Dice.class);
        Map<String, Object> responseMap = new HashMap<>();
        // The body must carry a session with an id; an unknown session, or one whose type is not
        // "bf", returns result false and saves nothing.
        Session session = dao.getSession(dice.getSession().getId());
        if(session != null && "bf".equals(session.getType())) {
            // The creation time comes from the server clock and replaces any value sent in the
            // body.
            dice.setCreatedAt(new Timestamp(System.currentTimeMillis()));
            boolean result = dao.createDice(dice);
            responseMap.put("result", result);
        } else {
            responseMap.put("result", false);
        }
        String json = gson.toJson(responseMap);
        log.info("Banca Francesa result response: {}", json);
        return json;
    });
}
