/*
 * Handles dealer sessions at gaming tables: lookup lists of tables, IPs and wheels, and PIN login
 * that either opens a session or only confirms a dealer. It also covers logout, which closes a
 * session by id, and session listing. The type query value r, bf, bj, jp or nn picks which game's
 * table or IP list is queried. Session listing patches sessions left open by ending each one at
 * the next login on the same table.
 */
package com.norvonex.statistics.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.filter.impl.SessionFilter;
import com.norvonex.statistics.model.Dealer;
import com.norvonex.statistics.model.GameResult;
import com.norvonex.statistics.model.LoginRequest;
import com.norvonex.statistics.model.LogoutRequest;
import com.norvonex.statistics.model.Session;
import com.norvonex.statistics.util.RequestHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.Request;
import spark.Response;
import spark.Route;

public class SessionController {

	private static final Logger log = LoggerFactory.getLogger(SessionController.class);

	DAO dao;

	public SessionController (DAO dao) {
		this.dao = dao;
	}

	/**
	 * An absent or unrecognised type, compared without regard to case, falls back to the list for
	 * all games.
	 */
	public Route serveTableList = (Request request, Response response) -> {

		String type = request.queryParamOrDefault("type", "all");

		List<String> tableList;

		if ("r".equalsIgnoreCase(type))
			tableList = dao.getSpinTableList();
		else if ("bf".equalsIgnoreCase(type))
			tableList = dao.getDiceTableList();
		else if ("bj".equalsIgnoreCase(type))
			tableList = dao.getBJDealTableList();
		else if ("jp".equalsIgnoreCase(type))
			tableList = dao.getStudDealTableList();
		else if ("nn".equalsIgnoreCase(type))
			tableList = dao.getNiuNiuDealTableList();
		else
			tableList = dao.getTableList();

	    Gson gson = new Gson();
	    return gson.toJson(tableList);
	    
    };

	/**
	 * Uses the same type codes as serveTableList to pick the game whose IPs are listed.
	 */
	public Route serveIPList = (Request request, Response response) -> {

		String type = request.queryParamOrDefault("type", "all");

		List<String> ipList;

		if ("r".equalsIgnoreCase(type))
			ipList = dao.getSpinIPList();
		else if ("bf".equalsIgnoreCase(type))
			ipList = dao.getDiceIPList();
		else if ("bj".equalsIgnoreCase(type))
			ipList = dao.getBJDealIPList();
		else if ("jp".equalsIgnoreCase(type))
			ipList = dao.getStudDealIPList();
		else if ("nn".equalsIgnoreCase(type))
			ipList = dao.getNiuNiuDealIPList();
		else
			ipList = dao.getIPList();

	    Gson gson = new Gson();
	    return gson.toJson(ipList);
    };
	    
	public Route serveWheelList = (Request request, Response response) -> {
		List<String> wheelList = dao.getWheelList();
	    Gson gson = new Gson();
	    return gson.toJson(wheelList);
    };
     
	/**
	 * Looks up the dealer by PIN, then branches on the request type. A confirm request only
	 * identifies the dealer, while any other type opens a session of that type. An unknown PIN
	 * yields an empty JSON object {} in both branches.
	 */
	public Route serveLogin = (Request request, Response response) -> {
		log.info("Login request received from {}", request.ip());

		Gson gson = new GsonBuilder().create();
		
		LoginRequest loginRequest = gson.fromJson(request.body(), LoginRequest.class);
		
		Map<String, Object> responseMap = new HashMap<>();
		
		Dealer dealer = dao.getDealerByPIN(loginRequest.getPin());
		
		// A confirm request returns only confirmatorId and never opens a session.
		if ("confirm".equals(loginRequest.getType())) {
			if (dealer != null) {
				responseMap.put("confirmatorId", dealer.getId());
			}
			String json = gson.toJson(responseMap);
			
			log.info("Confirm response: {}", json);
		    return json;
		}
		
		if (dealer != null) {
			Session session = new Session();
			session.setDealer(dealer);
			session.setTable(loginRequest.getTable());
			// The session IP is taken from the connection, not from the request body.
			session.setIp(request.ip());
			session.setType(loginRequest.getType());
			session.setLoginAt(new Timestamp(System.currentTimeMillis()));
			
			Long sessionId = dao.openSession(session);
			
			responseMap.put("dealerName", dealer.getFirstName());
			responseMap.put("dealerSurname", dealer.getLastName());
			responseMap.put("sessionId", sessionId);

			boolean isAdminSession = false;
			
			// A null admin flag counts as false, so isAdminSession is always present in a
			// successful login response.
			if (dealer.getIsAdmin() != null) {
				isAdminSession = dealer.getIsAdmin();
			}
			
			responseMap.put("isAdminSession", isAdminSession);
		}
		
		String json = gson.toJson(responseMap);
		
		log.info("Login response: {}", json);
	    return json;
    };
	
	public Route serveLogout = (Request request, Response response) -> {
		log.info("Logout request received from {} : {}", request.ip(), request.body());

		Gson gson = new GsonBuilder().create();
		
		LogoutRequest logoutRequest = gson.fromJson(request.body(), LogoutRequest.class);
		
		Map<String, Object> responseMap = new HashMap<>();
		
		Session session = new Session();
		// Only the id and logout time are set. closeSession works from these two values, and its
		// boolean outcome becomes result.
		session.setId(logoutRequest.getSessionId());
		session.setLogoutAt(new Timestamp(System.currentTimeMillis()));
		
		boolean result = dao.closeSession(session);
		
		responseMap.put("result", result);
		
		String json = gson.toJson(responseMap);
		
		log.info("Logout response: {}", json);
	    return json;
    };

	
	public Route serveSessionList = (Request request, Response response) -> {
		SessionFilter sessionFilter = RequestHelper.convert(request.queryString(), SessionFilter.class);
		
		List<Session> sessions = dao.getSessionList(sessionFilter);
		
		List<Session> fixedSessions = new ArrayList<Session>();
		
		// groupingBy keeps each table's sessions in the order the DAO returned them, which the
		// patch below relies on to treat i + 1 as the next login. The map has no defined table
		// order, so the output is grouped by table rather than kept in its original order.
		Map<String, List<Session>> sessionsByTable = sessions.stream().collect(Collectors.groupingBy(s -> s.getTable()));
		
		// a session left open on a table ends when the next one on that table begins
		for (List<Session> sessionList : sessionsByTable.values()) {
			// The loop stops before the last session of each table, so that session keeps a null
			// logoutAt if it has one. For example, two sessions at one table logged in at times 1
			// and 2, the first without a logout, leave the first with logoutAt 2 and notClosed
			// true.
			for (int i = 0; i < sessionList.size() - 1; i++) {
				if (sessionList.get(i).getLogoutAt() == null) {
					sessionList.get(i).setLogoutAt(sessionList.get(i + 1).getLoginAt());
					sessionList.get(i).setNotClosed(true);
				}
			}
			fixedSessions.addAll(sessionList);
		}
	    Gson gson = new Gson();
	    return gson.toJson(fixedSessions);
    };

	public Route serveSessionResultsList = (Request request, Response response) -> {
		// A missing or non-numeric sessionId makes parseLong throw NumberFormatException.
		Long sessionId = Long.parseLong(request.queryParams("sessionId"));
		
		List<GameResult> sessionResults = dao.getSessionResults(sessionId);
		
	    Gson gson = new Gson();
	    return gson.toJson(sessionResults);
    };
	
}
