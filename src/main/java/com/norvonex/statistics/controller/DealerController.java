/*
 * Lists, creates and updates dealers through the shared DAO, replying with Gson JSON. Reads return
 * the whole list or a filtered page with its count. Writes check the first name, then the last
 * name, then whether the PIN is already used, and stop at the first failure with result false, an
 * error text and the input to flag. An empty PIN is stored as null. On update, the dealer that
 * already holds the PIN may be the one being edited.
 */
package com.norvonex.statistics.controller;

import com.google.gson.Gson;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.filter.impl.DealerFilter;
import com.norvonex.statistics.model.Dealer;
import com.norvonex.statistics.util.RequestHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.Route;

public class DealerController {

    private static final Logger log = LoggerFactory.getLogger(DealerController.class);

    DAO dao;

    public DealerController(DAO dao) {
        this.dao = dao;
    }

    public Route serveCompleteDealerList = (request, response) -> {
        // The second log line calls dealerList.size(), so the DAO must return a list here, not
        // null.
        log.info("Dealer list request received from {}", request.ip());
        List<Dealer> dealerList = dao.getCompleteDealerList();
        Gson gson = new Gson();
        log.info("Dealer list with {} items sent", dealerList.size());
        return gson.toJson(dealerList);
    };

    public Route serveDealerList = (request, response) -> {
        // Defaults are 20 rows from offset 0. The count uses the same filter, so total spans all
        // matching dealers while rows holds one page.
        String sLimit = request.queryParamOrDefault("limit", "20");
        String sOffset = request.queryParamOrDefault("offset", "0");
        DealerFilter dealerFilter = RequestHelper.convert(request.queryString(), DealerFilter.class);
        Integer limit = Integer.valueOf(sLimit);
        Integer offset = Integer.valueOf(sOffset);
        Integer count = dao.getDealerCount(dealerFilter);
        List<Dealer> dealerList = dao.getDealerList(limit, offset, dealerFilter);
        Map<String, Object> result = new HashMap<>();
        result.put("total", count);
        result.put("rows", dealerList);
        Gson gson = new Gson();
        return gson.toJson(result);
    };

    public Route serveDealerCreate = ((request, response) -> {
        Map<String, Object> responseMap = new HashMap<>();
        Gson gson = new Gson();
        Dealer dealer = gson.fromJson(request.body(), Dealer.class);
        // Checks run in this order and the first failure decides the reply. A body missing both
        // names therefore reports only the first name.
        if(dealer.getFirstName() == null || dealer.getFirstName().isEmpty()) {
            responseMap.put("result", false);
            responseMap.put("errorText", "This field cannot be empty");
            responseMap.put("errorField", "addDealerFirstName");
            return gson.toJson(responseMap);
        }
        if(dealer.getLastName() == null || dealer.getLastName().isEmpty()) {
            responseMap.put("result", false);
            responseMap.put("errorText", "This field cannot be empty");
            responseMap.put("errorField", "addDealerLastName");
            return gson.toJson(responseMap);
        }
        // A null or non-empty PIN is looked up, and any existing dealer with it rejects the
        // create. An empty string skips the lookup.
        if(dealer.getPin() == null || !dealer.getPin().isEmpty()) {
            Dealer dealerByPIN = dao.getDealerByPIN(dealer.getPin());
            if (dealerByPIN != null) {
                responseMap.put("result", false);
                responseMap.put("errorText", "This PIN is already in use");
                responseMap.put("errorField", "addDealerPIN");
                return gson.toJson(responseMap);
            }
        } else {
            // An empty PIN is saved as null.
            dealer.setPin(null);
        }
        boolean result = dao.createDealer(dealer);
        responseMap.put("result", result);
        return gson.toJson(responseMap);
    });

    public Route serveDealerUpdate = ((request, response) -> {
        Map<String, Object> responseMap = new HashMap<>();
        Gson gson = new Gson();
        Dealer dealer = gson.fromJson(request.body(), Dealer.class);
        if(dealer.getFirstName() == null || dealer.getFirstName().isEmpty()) {
            responseMap.put("result", false);
            responseMap.put("errorText", "This field cannot be empty");
            responseMap.put("errorField", "editDealerFirstName");
            return gson.toJson(responseMap);
        }
        if(dealer.getLastName() == null || dealer.getLastName().isEmpty()) {
            responseMap.put("result", false);
            responseMap.put("errorText", "This field cannot be empty");
            responseMap.put("errorField", "editDealerLastName");
            return gson.toJson(responseMap);
        }
        if(dealer.getPin() == null || !dealer.getPin().isEmpty()) {
            Dealer dealerByPIN = dao.getDealerByPIN(dealer.getPin());
            // A PIN held by the same dealer id passes, so re-saving an unchanged PIN succeeds.
            // Only another dealer holding it causes a rejection. The stored dealer's id must be
            // non-null for this comparison.
            if (dealerByPIN != null && !dealerByPIN.getId().equals(dealer.getId())) {
                responseMap.put("result", false);
                responseMap.put("errorText", "This PIN is already in use");
                responseMap.put("errorField", "editDealerPIN");
                return gson.toJson(responseMap);
            }
        } else {
            dealer.setPin(null);
        }
        // This runs only after every check has passed; result carries the DAO's boolean.
        boolean result = dao.updateDealer(dealer);
        responseMap.put("result", result);
        return gson.toJson(responseMap);
    });
}
