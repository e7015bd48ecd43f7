/*
 * Lists, fetches, creates and updates chip sets through the shared DAO, replying with Gson JSON.
 * Reads return the full list, one set by id, or a page with a total count. Writes parse the body
 * into a ChipSet and stamp server times. A missing or empty name is rejected before any DAO call,
 * with result false, an error text and the input to flag.
 */
package com.norvonex.statistics.controller;

import com.google.gson.Gson;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.model.ChipSet;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.Route;

public class ChipSetController {

    private static final Logger log = LoggerFactory.getLogger(ChipSetController.class);

    DAO dao;

    public ChipSetController(DAO dao) {
        this.dao = dao;
    }

    public Route serveCompleteChipSetList = (request, response) -> {
        List<ChipSet> chipSetList = dao.getCompleteChipSetList();
        Gson gson = new Gson();
        return gson.toJson(chipSetList);
    };

    public Route serveChipSetById = (request, response) -> {
        // An absent chipSetId defaults to "0", which skips the lookup below.
        String sChipSetId = request.queryParamOrDefault("chipSetId", "0");
        if(sChipSetId == null) {
            return null;
        }
        Integer chipSetId = Integer.valueOf(sChipSetId);
        ChipSet chipSet = null;
        // Id 0 skips the DAO, so chipSet stays null and Gson writes the literal null. A
        // non-numeric id throws NumberFormatException first.
        if(chipSetId != 0) {
            chipSet = dao.getChipSetById(chipSetId);
        }
        Gson gson = new Gson();
        return gson.toJson(chipSet);
    };

    public Route serveChipSetList = (request, response) -> {
        // Pages default to 20 rows from offset 0. Neither the count nor the list takes a filter,
        // so total covers every chip set.
        String sLimit = request.queryParamOrDefault("limit", "20");
        String sOffset = request.queryParamOrDefault("offset", "0");
        Integer limit = Integer.valueOf(sLimit);
        Integer offset = Integer.valueOf(sOffset);
        Integer count = dao.getChipSetCount();
        List<ChipSet> chipSetList = dao.getChipSetList(limit, offset);
        Map<String, Object> result = new HashMap<>();
        result.put("total", count);
        result.put("rows", chipSetList);
        Gson gson = new Gson();
        return gson.toJson(result);
    };

    public Route serveChipSetCreate = ((request, response) -> {
        Map<String, Object> responseMap = new HashMap<>();
        Gson gson = new Gson();
        ChipSet chipSet = gson.fromJson(request.body(), ChipSet.class);
        // Each timestamp takes its own clock reading. Both are set before validation, which does
        // not use them.
        chipSet.setCreatedAt(new Timestamp(System.currentTimeMillis()));
        chipSet.setUpdatedAt(new Timestamp(System.currentTimeMillis()));
        // The name must be non-null and non-empty; a name of only spaces passes. errorField
        // addChipSetName tells the caller which input failed.
        if(chipSet.getName() == null || chipSet.getName().isEmpty()) {
            responseMap.put("result", false);
            responseMap.put("errorText", "This field cannot be empty");
            responseMap.put("errorField", "addChipSetName");
            return gson.toJson(responseMap);
        }
        boolean result = dao.createChipSet(chipSet);
        responseMap.put("result", result);
        return gson.toJson(responseMap);
    });

    public Route serveChipSetUpdate = ((request, response) -> {
        Map<String, Object> responseMap = new HashMap<>();
        Gson gson = new Gson();
        ChipSet chipSet = gson.fromJson(request.body(), ChipSet.class);
        // Only the update time is stamped; createdAt keeps whatever value the body sent.
        chipSet.setUpdatedAt(new Timestamp(System.currentTimeMillis()));
        // This is the same name rule as on create, but the error points at editChipSetName.
        if(chipSet.getName() == null || chipSet.getName().isEmpty()) {
            responseMap.put("result", false);
            responseMap.put("errorText", "This field cannot be empty");
            responseMap.put("errorField", "editChipSetName");
            return gson.toJson(responseMap);
        }
        boolean result = dao.updateChipSet(chipSet);
        responseMap.put("result", result);
        return gson.toJson(responseMap);
    });
}
