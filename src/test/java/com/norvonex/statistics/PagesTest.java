/*
 * Checks the server-rendered back-office pages behind the form login, simulating each browser with
 * its own cookie-keeping HttpClient so the session cookie from the login carries over to later
 * GETs. The first test logs a statistics user in, then requires every entry of PAGES to answer
 * 200, show the menu, contain its own marker string and link every page listed. The second test
 * covers a cashier login, a wrong password and a logout. Both rely on TestServer.start having
 * brought the server up before any request.
 */
package com.norvonex.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The back-office pages behind the form login (JOBS.md job 10 and the pages of jobs 11 to 29). */
class PagesTest {

    // each page and a piece of content that only that page has
    static final String[][] PAGES = {
        { "/pages/timeline", "/api/session/results" }, { "/pages/stat/roulette", "/api/spinstat" },
        { "/pages/stat/bancafrancesa", "/api/dicestat" }, { "/pages/stat/bj", "/api/bjdealstat" },
        { "/pages/stat/stud", "/api/report/stud/history/csv" }, { "/pages/stat/niuniu", "ULTIMATE NIU NIU" },
        { "/pages/stat/mystery", "/api/mysterytablestat" }, { "/pages/report/media", "/api/report/dealermedia/csv" },
        { "/pages/report/roulette/series", "/api/report/rouletteseries/csv" },
        { "/pages/report/bancafrancesa/daily", "/api/report/dicedailyperiod/csv" },
        { "/pages/report/bancafrancesa/monthly", "/api/report/dicemonthlyperiod/csv" },
        { "/pages/report/bancafrancesa/series", "/api/report/diceseries/csv" }, { "/pages/report/bj/series", "/api/report/bj/series/csv" },
        { "/pages/report/cashclosing", "/api/report/cashclosing/xlsx" }, { "/pages/settings/dealers", "addDealerPIN" },
        { "/pages/settings/chipset", "addChipSetName" }, { "/pages/settings/jackpots", "'/api/jackpots'" },
        { "/pages/settings/niuniujackpots", "'/api/niuniujackpots'" }, { "/pages/settings/mystery", "'/api/mystery'" },
        { "/pages/settings/displays", "/api/wheels" } };

    /**
     * TestServer.start returns the already running server on later calls, so this is harmless when
     * another test class started it first.
     */
    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * A new CookieManager per client gives each simulated browser its own session, so one login
     * cannot leak into another client.
     */
    static HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    /**
     * HttpClient's default redirect policy does not follow redirects, so guarded pages come back
     * as 302 responses whose Location the tests read.
     */
    static HttpResponse<String> get(HttpClient browser, String path) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(TestServer.BASE + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Credentials are joined into the url-encoded form unescaped, so user and password must not
     * contain '&', '=' or other reserved characters.
     */
    static HttpResponse<String> logIn(HttpClient browser, String user, String password) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(TestServer.BASE + "/callback?client_name=FormClient"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("username=" + user + "&password=" + password)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Returns "" when no Location header exists, so the endsWith and contains checks fail as
     * assertions instead of throwing.
     */
    static String location(HttpResponse<String> response) {
        return response.headers().firstValue("Location").orElse("");
    }

    @Test
    void everyPageComesWithItsMenuAndItsOwnContentAfterLogin() throws Exception {
        HttpClient browser = browser();
        // The login form must post to the same callback that logIn calls, or the tests would pass
        // while real browsers could not log in.
        assertTrue(get(browser, "/login").body().contains("action=\"/callback?client_name=FormClient\""));
        HttpResponse<String> before = get(browser, "/pages/timeline");
        assertEquals(302, before.statusCode());
        assertTrue(location(before).endsWith("/login"));

        // A successful statistics login is answered with a redirect to the timeline page, which
        // was also the page requested before logging in.
        HttpResponse<String> login = logIn(browser, "statistics_test", "statistics_test");
        assertEquals(302, login.statusCode());
        assertTrue(location(login).endsWith("/pages/timeline"));
        // PAGES has 20 entries and the inner loop checks links to all of them, itself included, so
        // there are 400 link checks; a page added to PAGES must then be linked from the menu of
        // every page.
        for (String[] page : PAGES) {
            HttpResponse<String> response = get(browser, page[0]);
            assertEquals(200, response.statusCode(), page[0]);
            assertTrue(response.body().contains("<nav id=\"menu\">") && response.body().contains("href=\"/pages/settings/displays\""), page[0]);
            assertTrue(response.body().contains(page[1]), page[0]);
            for (String[] other : PAGES) {
                assertTrue(response.body().contains("href=\"" + other[0] + "\""), page[0] + " links " + other[0]);
            }
        }
        assertEquals(200, get(browser, "/js/statistics.js").statusCode());
    }

    @Test
    void cashUserSeesTheCashClosingPageAndAWrongPasswordOrLogoutGoesBackToLogin() throws Exception {
        HttpClient cashier = browser();
        get(cashier, "/pages/timeline");
        // For the cashier the login reply is 200 with the cash closing content itself, and its
        // menu omits the timeline link.
        HttpResponse<String> cash = logIn(cashier, "cashier_test", "cashier_test");
        assertEquals(200, cash.statusCode());
        assertTrue(cash.body().contains("/api/report/cashclosing/xlsx"));
        assertTrue(cash.body().contains("<nav id=\"menu\">"));
        assertFalse(cash.body().contains("href=\"/pages/timeline\""));

        HttpClient stranger = browser();
        get(stranger, "/pages/timeline");
        // A wrong password redirects back to the login page with an error parameter and leaves the
        // client unauthenticated, so the guarded page still answers 302.
        HttpResponse<String> wrong = logIn(stranger, "statistics_test", "wrong");
        assertTrue(location(wrong).contains("/login?") && location(wrong).contains("error="), location(wrong));
        assertEquals(302, get(stranger, "/pages/timeline").statusCode());

        HttpClient user = browser();
        get(user, "/pages/stat/bj");
        logIn(user, "statistics_test", "statistics_test");
        assertEquals(200, get(user, "/pages/stat/bj").statusCode());
        get(user, "/logout");
        // After /logout the same cookie no longer grants access, so the page redirects to the
        // login again.
        assertTrue(location(get(user, "/pages/stat/bj")).endsWith("/login"));
    }
}
