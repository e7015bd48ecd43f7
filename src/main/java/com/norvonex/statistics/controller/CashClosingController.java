/*
 * Returns a cash closing report and stores new cash closings, both through the shared DAO and as
 * Gson JSON. The report route queries a closing only when the request gives both a date and a
 * table. Otherwise it builds the report from null.
 */
package com.norvonex.statistics.controller;

import com.google.gson.Gson;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.filter.impl.CashClosingFilter;
import com.norvonex.statistics.model.CashClosing;
import com.norvonex.statistics.model.CashClosingReport;
import com.norvonex.statistics.util.RequestHelper;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.Route;

public class CashClosingController {

    private static final Logger log = LoggerFactory.getLogger(CashClosingController.class);

    DAO dao;

    public CashClosingController(DAO dao) {
        this.dao = dao;
    }

    public Route serveCashClosingReport = (request, response) -> {
        CashClosingFilter filter = RequestHelper.convert(request.queryString(), CashClosingFilter.class);
        CashClosing cashClosing = null;
        // If the date or the table is missing, no query is made and CashClosingReport receives
        // null.
        if(filter.getDate() != null && filter.getTable() != null) {
            cashClosing = dao.getCashClosing(filter);
        }
        Gson gson = new Gson();
        CashClosingReport report = new CashClosingReport(cashClosing);
        return gson.toJson(report);
    };

    public Route serveCashClosingCreate = ((request, response) -> {
        Map<String, Object> responseMap = new HashMap<>();
        Gson gson = new Gson();
        CashClosing cashClosing = gson.fromJson(request.body(), CashClosing.class);
        // The creation time comes from the server clock and overrides the body. The record is
        // saved without further checks, and result carries the DAO's boolean.
        cashClosing.setCreatedAt(new Timestamp(System.currentTimeMillis()));
        boolean result = dao.createCashClosing(cashClosing);
        responseMap.put("result", result);
        return gson.toJson(responseMap);
    });
}
