/*
 * Handles roulette spins. It serves paged and filtered spin lists with a total count and aggregate
 * spin statistics. It also records a new spin posted as JSON, which is stored only when it names
 * an existing session of type r.
 */
package com.norvonex.statistics.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.filter.impl.SpinFilter;
import com.norvonex.statistics.model.Session;
import com.norvonex.statistics.model.Spin;
import com.norvonex.statistics.util.RequestHelper;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.Request;
import spark.Response;
import spark.Route;

public class RouletteController {

	private static final Logger log = LoggerFactory.getLogger(RouletteController.class);

	DAO dao;

	public RouletteController (DAO dao) {
		this.dao = dao;
	}

	/**
	 * Returns an object with total and rows. total counts every spin matching the filter, while
	 * rows holds the page selected by limit and offset, so a paged table can show both.
	 */
	public Route serveSpinList = (Request request, Response response) -> {

		String sLimit = request.queryParamOrDefault("limit", "10");
		String sOffset = request.queryParamOrDefault("offset", "0");

		SpinFilter spinFilter = RequestHelper.convert(request.queryString(), SpinFilter.class);
		
		// A non-numeric limit or offset makes Integer.valueOf throw NumberFormatException before
		// any query runs.
		Integer limit = Integer.valueOf(sLimit);
		Integer offset = Integer.valueOf(sOffset);

		Integer count = dao.getSpinCount(spinFilter);
		List<Spin> spinList = dao.getSpinList(limit, offset, spinFilter);
		
		Map <String, Object> result = new HashMap<>();
		
		result.put("total", count);
		result.put("rows", spinList);
		
	    Gson gson = new Gson();
	    return gson.toJson(result);
    };

	/**
	 * Returns whatever key-value statistics the DAO computes for the filter, serialized as one
	 * JSON object.
	 */
	public Route serveSpinStat = (Request request, Response response) -> {

		SpinFilter spinFilter = RequestHelper.convert(request.queryString(), SpinFilter.class);
		
		Map<String, Object> spinStat = dao.getSpinStat(spinFilter);
		
	    Gson gson = new Gson();
	    return gson.toJson(spinStat);
    };

	public Route serveSpinCreate = (Request request, Response response) -> {
		log.info("Roulette result request received from {} : {}", request.ip(), request.body());

		Gson gson = new GsonBuilder().create();
		
		Spin spin = gson.fromJson(request.body(), Spin.class);
		
		Map<String, Object> responseMap = new HashMap<>();
		
		
		// The spin must point at an existing session whose type is r. Otherwise result is false
		// and nothing is stored.
		Session session = dao.getSession(spin.getSession().getId());
		if (session == null || !"r".equals(session.getType())) {
			responseMap.put("result", false);
		} else {
			// The creation time comes from the server clock and replaces any createdAt sent in the
			// body.
			spin.setCreatedAt(new Timestamp(System.currentTimeMillis()));
			boolean result = dao.createSpin(spin);
			responseMap.put("result", result);
		}
		
		String json = gson.toJson(responseMap);
		
		log.info("Roulette result response: {}", json);
	    return json;
    };
	
}
