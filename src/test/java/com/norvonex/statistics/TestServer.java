/*
 * Brings the real application up at most once per JVM and hands every test class the same DAO
 * together with thin HTTP and JSON helpers. The first start drops the test database with FORCE,
 * runs Application.main, waits for Spark and then opens its own pooled DAO on that database. Every
 * helper goes through one shared cookie-keeping client, so cookies set by any call carry over to
 * later ones in the same JVM. dealer needs start to have run first, because dao stays null until
 * then.
 */
package com.norvonex.statistics;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.model.Dealer;
import com.zaxxer.hikari.HikariDataSource;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.sql2o.Sql2o;

import spark.Spark;

/**
 * Starts the real Application once per JVM against the tests' own database
 * (src/test/resources/statistics.properties), which each run begins empty.
 */
public final class TestServer {

    public static final String BASE = "http://127.0.0.1:4567";
    static final String DB_URL = "jdbc:postgresql://127.0.0.1:5432/statistics_test";
    /**
     * Shared by every helper call, so cookies set by one test remain for later tests in the same
     * JVM.
     */
    static final HttpClient HTTP = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private static DAO dao;

    /**
     * synchronized with the null check means repeated or concurrent callers get the same DAO and
     * the database is dropped only on the first call; the drop connects to the postgres database
     * because PostgreSQL cannot drop the database a session is connected to, and FORCE ends other
     * sessions on it.
     */
    public static synchronized DAO start() throws Exception {
        if (dao == null) {
            try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "postgres");
                 Statement statement = connection.createStatement()) {
                statement.execute("DROP DATABASE IF EXISTS statistics_test WITH (FORCE)");
            }
            Application.main(new String[0]);
            // Blocks until Spark's server has started, so the first request cannot race the
            // startup.
            Spark.awaitInitialization();
            HikariDataSource pool = new HikariDataSource(); // one connection a call would slow the random data job
            pool.setJdbcUrl(DB_URL);
            pool.setUsername("statistics_test");
            pool.setPassword("statistics_test");
            dao = new DAO(new Sql2o(pool));
        }
        return dao;
    }

    public static HttpResponse<String> send(String method, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(BASE + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    }

    public static JsonElement json(String method, String path, String body) throws Exception {
        return new Gson().fromJson(send(method, path, body).body(), JsonElement.class);
    }

    public static JsonElement get(String path) throws Exception {
        return json("GET", path, null);
    }

    public static JsonElement post(String path, String body) throws Exception {
        return json("POST", path, body);
    }

    public static JsonElement put(String path, String body) throws Exception {
        return json("PUT", path, body);
    }

    /**
     * The names First and Last followed by the PIN are what the login tests expect back; reading
     * the row back by PIN supplies the id the database assigned, and the tests give each call its
     * own PIN.
     */
    public static Dealer dealer(String pin, boolean admin) {
        Dealer dealer = new Dealer();
        dealer.setFirstName("First" + pin);
        dealer.setLastName("Last" + pin);
        dealer.setPin(pin);
        dealer.setIsAdmin(admin);
        dao.createDealer(dealer);
        return dao.getDealerByPIN(pin);
    }

    /**
     * An unknown PIN gets an empty object, so get("sessionId") returns null and getAsLong throws,
     * failing the calling test at once.
     */
    public static long login(String pin, String table, String type) throws Exception {
        return post("/api/login", "{\"pin\":\"" + pin + "\",\"table\":\"" + table + "\",\"type\":\"" + type + "\"}")
                .getAsJsonObject().get("sessionId").getAsLong();
    }

    public static boolean result(String path, String body) throws Exception {
        return post(path, body).getAsJsonObject().get("result").getAsBoolean();
    }

    /**
     * Listing endpoints wrap their rows in an object; firstRow throws IndexOutOfBoundsException
     * when the listing is empty.
     */
    public static JsonArray rows(String path) throws Exception {
        return get(path).getAsJsonObject().getAsJsonArray("rows");
    }

    public static JsonObject firstRow(String path) throws Exception {
        return rows(path).get(0).getAsJsonObject();
    }
}
