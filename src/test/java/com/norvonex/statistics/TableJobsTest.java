/*
 * Drives the table-facing JSON API over HTTP through TestServer's helpers, which share one client
 * and a server started once per JVM. Most tests create a dealer directly through the DAO, log in
 * to obtain a session id, post results with that id and read them back from listing endpoints
 * whose replies carry "rows" and "total". Each such test uses its own PIN and table name so rows
 * left by other tests cannot satisfy or spoil its assertions, while the jackpot and mystery
 * settings are shared and changed settings are put back in finally blocks where the tests restore
 * them. The concurrency tests fire hundreds of identical requests through a 32-thread pool and
 * demand exact totals afterwards.
 */
package com.norvonex.statistics;

import static com.norvonex.statistics.TestServer.dealer;
import static com.norvonex.statistics.TestServer.firstRow;
import static com.norvonex.statistics.TestServer.get;
import static com.norvonex.statistics.TestServer.login;
import static com.norvonex.statistics.TestServer.post;
import static com.norvonex.statistics.TestServer.put;
import static com.norvonex.statistics.TestServer.result;
import static com.norvonex.statistics.TestServer.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvonex.statistics.controller.NiuNiuController;
import com.norvonex.statistics.controller.StudController;
import com.norvonex.statistics.controller.UpdateController;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.model.Dealer;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The JSON API of the gaming tables (JOBS.md jobs 2 to 9). */
class TableJobsTest {

    /**
     * Kept from start so tests can create dealers and build fresh controllers on the same database
     * the running server uses.
     */
    static DAO dao;

    @BeforeAll
    static void start() throws Exception {
        dao = TestServer.start();
    }

    @Test
    void dealerLogsInAndOutWithPin() throws Exception {
        // dealer reads the stored row back by PIN, which supplies the database id that the
        // confirmator check compares against.
        Dealer dealer = dealer("200001", true);

        JsonObject login = post("/api/login", "{\"pin\":\"200001\",\"table\":\"T-LOGIN\",\"type\":\"r\"}").getAsJsonObject();
        assertEquals("First200001", login.get("dealerName").getAsString());
        assertEquals("Last200001", login.get("dealerSurname").getAsString());
        assertTrue(login.get("isAdminSession").getAsBoolean());
        long sessionId = login.get("sessionId").getAsLong();

        // A "confirm" login opens no session: the reply holds exactly one field, confirmatorId,
        // and an unknown PIN gets an empty object rather than an error.
        JsonObject confirm = post("/api/login", "{\"pin\":\"200001\",\"type\":\"confirm\"}").getAsJsonObject();
        assertEquals(1, confirm.size());
        assertEquals((long) dealer.getId(), confirm.get("confirmatorId").getAsLong());
        assertEquals(0, post("/api/login", "{\"pin\":\"no-such-pin\",\"table\":\"T-LOGIN\",\"type\":\"r\"}").getAsJsonObject().size());

        // T-LOGIN is used only here, so exactly one session is listed and its logoutAt must be set
        // by the logout.
        assertTrue(result("/api/logout", "{\"sessionId\":" + sessionId + "}"));
        JsonArray sessions = get("/api/session?table=T-LOGIN").getAsJsonArray();
        assertEquals(1, sessions.size());
        assertNotNull(sessions.get(0).getAsJsonObject().get("logoutAt"));
        assertTrue(get("/api/dealer_list").toString().contains("\"pin\":\"200001\""));
    }

    @Test
    void rouletteResultIsStoredForARouletteSession() throws Exception {
        dealer("200002", false);
        // The type given at login decides which result endpoints accept the session; "r" is the
        // one /api/spin stores results for.
        long session = login("200002", "T-SPIN", "r");
        assertTrue(result("/api/spin", "{\"session\":{\"id\":" + session + "},\"result\":17,\"wheel\":\"W-SPIN\"}"));
        // T-SPIN gets a single spin, so the first row of its listing is the one just posted.
        JsonObject spin = firstRow("/api/spin?table=T-SPIN");
        assertEquals(17, spin.get("result").getAsInt());
        assertEquals("W-SPIN", spin.get("wheel").getAsString());
    }

    @Test
    void bancaFrancesaResultIsStoredForABancaFrancesaSession() throws Exception {
        dealer("200003", false);
        long session = login("200003", "T-DICE", "bf");
        assertTrue(result("/api/dice", "{\"session\":{\"id\":" + session + "},\"result\":\"G\",\"terno\":\"T2\"}"));
        JsonObject dice = firstRow("/api/dice?table=T-DICE");
        assertEquals("G", dice.get("result").getAsString());
        assertEquals("T2", dice.get("terno").getAsString());
    }

    @Test
    void blackJackResultIsStoredForABlackJackSession() throws Exception {
        dealer("200004", false);
        long session = login("200004", "T-BJ", "bj");
        assertTrue(result("/api/bjdeal", "{\"session\":{\"id\":" + session + "},\"result\":\"21\"}"));
        assertEquals("21", firstRow("/api/bjdeal?table=T-BJ").get("result").getAsString());
    }

    @Test
    void resultsForAnotherGameOrAnUnknownSessionAreRefused() throws Exception {
        dealer("200005", false);
        // One dealer opens two sessions of different types on the same table; every result
        // endpoint must reply result false for a session of another type or an id that does not
        // exist, and the zero totals prove nothing was stored.
        long roulette = login("200005", "T-WRONG", "r");
        long banca = login("200005", "T-WRONG", "bf");
        assertFalse(result("/api/dice", "{\"session\":{\"id\":" + roulette + "},\"result\":\"P\",\"terno\":\"T1\"}"));
        assertFalse(result("/api/bjdeal", "{\"session\":{\"id\":" + roulette + "},\"result\":\"21\"}"));
        assertFalse(result("/api/spin", "{\"session\":{\"id\":" + banca + "},\"result\":3,\"wheel\":\"W\"}"));
        assertFalse(result("/api/studdeal", "{\"session\":{\"id\":" + roulette + "},\"bonusBetCount\":1}"));
        assertFalse(result("/api/niuniudeal", "{\"session\":{\"id\":" + roulette + "},\"bonusBetCount\":1}"));
        assertFalse(result("/api/studpayout", "{\"session\":{\"id\":" + banca + "},\"jackpots\":[\"RF\"]}"));
        assertFalse(result("/api/spin", "{\"session\":{\"id\":987654321},\"result\":3,\"wheel\":\"W\"}"));
        assertEquals(0, get("/api/spin?table=T-WRONG").getAsJsonObject().get("total").getAsInt());
        assertEquals(0, get("/api/dice?table=T-WRONG").getAsJsonObject().get("total").getAsInt());
        assertEquals(0, get("/api/studchanges?table=T-WRONG").getAsJsonObject().get("total").getAsInt());
    }

    @Test
    void studDealRaisesProgressivesAndPayoutPaysAndResetsThem() throws Exception {
        Dealer confirmator = dealer("200006", false);
        long session = login("200006", "T-STUD", "jp");
        // A winMessageDelay of "1" lets the win message expire before the 1500 ms sleep at the end
        // of this test; this change to the shared jackpot settings is not put back.
        assertTrue(put("/api/jackpots", "{\"winMessageDelay\":\"1\"}").getAsJsonObject().get("result").getAsBoolean());
        JsonObject settings = firstRow("/api/jackpots");
        // studupdate, posted without a body, returns the current progressive values, taken here as
        // the baseline.
        JsonObject before = post("/api/studupdate", null).getAsJsonObject();

        assertTrue(result("/api/studdeal", "{\"session\":{\"id\":" + session + "},\"bonusBetCount\":3}"));
        long betSum = settings.get("bonusBet").getAsLong() * 3;
        JsonObject afterDeal = post("/api/studupdate", null).getAsJsonObject();
        // Each progressive rises by betSum times its percentage divided by 100 in integer
        // arithmetic; with bonusBet 100 and incRfPercentage 5, three bets give betSum 300 and a
        // rise of 300 * 5 / 100 = 15.
        long rf = before.get("rfProgressiveValue").getAsLong() + betSum * settings.get("incRfPercentage").getAsLong() / 100;
        assertEquals(rf, afterDeal.get("rfProgressiveValue").getAsLong());
        assertEquals(before.get("sfProgressiveValue").getAsLong() + betSum * settings.get("incSfPercentage").getAsLong() / 100,
                afterDeal.get("sfProgressiveValue").getAsLong());

        // Paying "RF" and "PK" with a confirmator must reset RF to its initial value and set a
        // winning message naming the table.
        assertTrue(result("/api/studpayout", "{\"session\":{\"id\":" + session + "},\"jackpots\":[\"RF\",\"PK\"],\"confirmator\":{\"id\":" + confirmator.getId() + "}}"));
        JsonObject afterPayout = post("/api/studupdate", null).getAsJsonObject();
        assertEquals(settings.get("initialRfProgressive").getAsLong(), afterPayout.get("rfProgressiveValue").getAsLong());
        assertTrue(afterPayout.get("winningMessage").getAsString().contains("ROYAL FLUSH WON"));
        assertTrue(afterPayout.get("winningMessage").getAsString().contains("AT TABLE T-STUD"));

        // The T-STUD changes list the PK payout first, then the RF payout, then the BET; payouts
        // are negative, the RF payout equals the whole progressive before the reset, and the BET,
        // sent without a confirmator, shows none.
        JsonArray changes = rows("/api/studchanges?table=T-STUD");
        assertEquals(3, changes.size());
        JsonObject pk = changes.get(0).getAsJsonObject();
        assertEquals(-settings.get("pkJackpot").getAsLong(), pk.get("eventSum").getAsLong());
        assertEquals("First200006", pk.getAsJsonObject("confirmator").get("firstName").getAsString());
        assertEquals(-rf, changes.get(1).getAsJsonObject().get("eventSum").getAsLong());
        JsonObject bet = changes.get(2).getAsJsonObject();
        assertEquals("BET", bet.get("eventType").getAsString());
        assertEquals(betSum, bet.get("eventSum").getAsLong());
        assertFalse(bet.getAsJsonObject("confirmator").has("firstName"));

        // Once the delay has passed, studupdate replies without a winningMessage field.
        Thread.sleep(1500);
        assertFalse(post("/api/studupdate", null).getAsJsonObject().has("winningMessage"));
    }

    /** Sends the same request from many table threads at once. */
    static void atOnce(int count, String path, String body) throws Exception {
        // At most 32 requests run at once and the rest queue, so count may exceed the pool size.
        ExecutorService tables = Executors.newFixedThreadPool(32);
        try {
            Future<?>[] sent = new Future<?>[count];
            for (int i = 0; i < count; i++) {
                sent[i] = tables.submit(() -> post(path, body));
            }
            for (Future<?> request : sent) {
                // Waiting on each Future blocks until all requests have finished and rethrows any
                // failed request as an ExecutionException, failing the test.
                request.get();
            }
        } finally {
            tables.shutdown();
        }
    }

    @Test
    void studDealsAtTheSameTimeLoseNoIncrease() throws Exception {
        dealer("200010", false);
        long session = login("200010", "T-STUD3", "jp");
        JsonObject settings = firstRow("/api/jackpots");
        long before = post("/api/studupdate", null).getAsJsonObject().get("rfProgressiveValue").getAsLong();
        // A thousand deals of one bet each must raise RF by exactly 1000 * bonusBet *
        // incRfPercentage / 100; any increase lost between concurrent deals leaves the value
        // short.
        atOnce(1000, "/api/studdeal", "{\"session\":{\"id\":" + session + "},\"bonusBetCount\":1}");
        long raise = 1000 * settings.get("bonusBet").getAsLong() * settings.get("incRfPercentage").getAsLong() / 100;
        assertEquals(before + raise, post("/api/studupdate", null).getAsJsonObject().get("rfProgressiveValue").getAsLong());
    }

    @Test
    void studProgressivesResumeFromTheLastChangesAfterARestart() throws Exception {
        dealer("200007", false);
        long session = login("200007", "T-STUD2", "jp");
        assertTrue(result("/api/studdeal", "{\"session\":{\"id\":" + session + "},\"bonusBetCount\":5}"));
        JsonObject running = post("/api/studupdate", null).getAsJsonObject();
        // A second StudController built on the same DAO simulates a restart; its serveUpdate
        // handler, called with null request and response, must report the same progressives as the
        // running server, so these values are rebuilt from stored data.
        JsonObject restarted = new Gson().fromJson((String) new StudController(dao).serveUpdate.handle(null, null), JsonObject.class);
        assertEquals(running.get("rfProgressiveValue"), restarted.get("rfProgressiveValue"));
        assertEquals(running.get("sfProgressiveValue"), restarted.get("sfProgressiveValue"));
    }

    @Test
    void niuNiuDealRaisesProgressivesAndPayoutPaysAndResetsThem() throws Exception {
        Dealer confirmator = dealer("200008", false);
        long session = login("200008", "T-NIU", "nn");
        JsonObject settings = firstRow("/api/niuniujackpots");
        JsonObject display = post("/api/niuniuupdate", null).getAsJsonObject();

        assertTrue(result("/api/niuniudeal", "{\"session\":{\"id\":" + session + "},\"bonusBetCount\":2}"));
        long betSum = settings.get("bonusBet").getAsLong() * 2;
        // The newest change row for T-NIU is the BET and carries the progressives after the deal;
        // the check uses >= because the displayed baseline can trail the stored progressive.
        JsonObject bet = firstRow("/api/niuniuchanges?table=T-NIU");
        assertEquals("BET", bet.get("eventType").getAsString());
        assertEquals(betSum, bet.get("eventSum").getAsLong());
        long unn = bet.get("unnProgressiveValue").getAsLong();
        assertTrue(unn >= display.get("unnProgressiveValue").getAsLong() + betSum * settings.get("incUnnPercentage").getAsLong() / 100);

        // the displayed values climb towards the progressives
        Thread.sleep(2500);
        // Two and a half seconds later the displayed UNN must have climbed above the value shown
        // before the deal.
        assertTrue(post("/api/niuniuupdate", null).getAsJsonObject().get("unnProgressiveValue").getAsLong()
                > display.get("unnProgressiveValue").getAsLong());

        // Paying "UNN" resets the displayed value to initialUnnProgressive and books a payout of
        // minus the whole progressive read from the BET row.
        assertTrue(result("/api/niuniupayout", "{\"session\":{\"id\":" + session + "},\"jackpots\":[\"UNN\"],\"confirmator\":{\"id\":" + confirmator.getId() + "}}"));
        JsonObject afterPayout = post("/api/niuniuupdate", null).getAsJsonObject();
        assertEquals(settings.get("initialUnnProgressive").getAsLong(), afterPayout.get("unnProgressiveValue").getAsLong());
        assertTrue(afterPayout.get("winningMessage").getAsString().contains("ULTIMATE NIU NIU WON"));
        JsonObject payout = firstRow("/api/niuniuchanges?table=T-NIU");
        assertEquals(-unn, payout.get("eventSum").getAsLong());
        assertEquals("ULTIMATE NIU NIU", payout.get("eventDetails").getAsString());
        assertEquals("First200008", payout.getAsJsonObject("confirmator").get("firstName").getAsString());
    }

    @Test
    void niuNiuProgressivesResumeFromTheLastChangesAfterARestart() throws Exception {
        dealer("200009", false);
        long session = login("200009", "T-NIU2", "nn");
        assertTrue(result("/api/niuniudeal", "{\"session\":{\"id\":" + session + "},\"bonusBetCount\":1}"));
        // Without a table filter the first row is the newest change of any table; the rebuilt
        // controller must report exactly its four progressives, and it is shut down once they are
        // read, since the server does not use it.
        JsonObject last = firstRow("/api/niuniuchanges");
        NiuNiuController restarted = new NiuNiuController(dao);
        JsonObject values = new Gson().fromJson((String) restarted.serveUpdate.handle(null, null), JsonObject.class);
        restarted.shutdown();
        for (String name : new String[] { "rfProgressiveValue", "sfProgressiveValue", "fokProgressiveValue", "unnProgressiveValue" }) {
            assertEquals(last.get(name), values.get(name), name);
        }
    }

    /**
     * Tables are numbered from 1 inside a tableStates array nested in a tableStates object, so
     * table 4 is index 3.
     */
    static JsonObject tableState(JsonObject state, int table) {
        return state.getAsJsonObject("tableStates").getAsJsonArray("tableStates").get(table - 1).getAsJsonObject();
    }

    @Test
    void mysteryTablesShowActivityAndBetsForTablesOneToTen() throws Exception {
        // An update from table 4 marks it active; a bet on box 2 then shows as [2], the bet for
        // table 11 adds no eleventh state, and a reset empties the list.
        JsonObject state = post("/api/mysteryupdate", "{\"table\":4}").getAsJsonObject();
        assertTrue(tableState(state, 4).get("active").getAsBoolean());
        post("/api/mysterybet", "{\"table\":4,\"box\":2}");
        post("/api/mysterybet", "{\"table\":11,\"box\":2}");
        state = post("/api/mysteryupdate", "{\"table\":4}").getAsJsonObject();
        assertEquals("[2]", tableState(state, 4).get("bets").toString());
        assertEquals(10, state.getAsJsonObject("tableStates").getAsJsonArray("tableStates").size());
        post("/api/mysterybetreset", "{\"table\":4}");
        assertEquals("[]", tableState(post("/api/mysteryupdate", "{\"table\":4}").getAsJsonObject(), 4).get("bets").toString());

        // Confirms for tables 11 and 0, outside 1 to 10, must book nothing.
        post("/api/mysterybetconfirm", "{\"table\":11,\"boxes\":[1]}");
        post("/api/mysterybetconfirm", "{\"table\":0,\"boxes\":[1]}");
        assertEquals(0, get("/api/mysterychangesstat?table=11").getAsJsonObject().get("total").getAsInt());
        assertEquals(0, get("/api/mysterychangesstat?table=0").getAsJsonObject().get("total").getAsInt());
    }

    static long amount(JsonObject state, String name) {
        // Keeps only the digits of a formatted display amount, so "1 234" gives 1234; any digits
        // shown after a decimal separator would join the number.
        return Long.parseLong(state.get(name).getAsString().replaceAll("[^0-9]", ""));
    }

    @Test
    void mysteryConfirmBooksTheBetAndRaisesTheJackpots() throws Exception {
        JsonObject settings = get("/api/mystery").getAsJsonArray().get(0).getAsJsonObject();
        JsonObject before = post("/api/mysteryupdate", "{\"table\":5}").getAsJsonObject();
        // Boxes [3,1] are booked as a single BET row with details "1, 3", betCount 2 and twice the
        // bet, and each jackpot rises by twice its increment; this test takes the last row of the
        // table 5 listing as that booking.
        post("/api/mysterybetconfirm", "{\"table\":5,\"boxes\":[3,1]}");
        JsonArray rows = rows("/api/mysterychangesstat?table=5");
        JsonObject bet = rows.get(rows.size() - 1).getAsJsonObject();
        assertEquals("BET", bet.get("eventType").getAsString());
        assertEquals("1, 3", bet.get("eventDetails").getAsString());
        assertEquals(2, bet.get("betCount").getAsInt());
        assertEquals(2 * settings.get("bet").getAsLong(), bet.get("eventSum").getAsLong());
        assertEquals(amount(before, "minor") + 2 * settings.get("minorInc").getAsLong(), bet.get("minorValue").getAsLong());
        assertEquals(amount(before, "medium") + 2 * settings.get("mediumInc").getAsLong(), bet.get("mediumValue").getAsLong());
        assertEquals(amount(before, "major") + 2 * settings.get("majorInc").getAsLong(), bet.get("majorValue").getAsLong());
    }

    @Test
    void mysteryConfirmsAtTheSameTimeLoseNoIncrease() throws Exception {
        JsonObject settings = get("/api/mystery").getAsJsonArray().get(0).getAsJsonObject();
        // An appearance value of 1_000_000_000 keeps every draw from winning during the 300
        // confirms, so the major jackpot must grow by exactly 300 * majorInc; the original
        // settings are put back in finally even when the test fails.
        JsonObject noWin = settings.deepCopy();
        for (String appearance : new String[] { "minorAppearance", "mediumAppearance", "majorAppearance" }) {
            noWin.addProperty(appearance, 1_000_000_000);
        }
        assertTrue(put("/api/mystery", noWin.toString()).getAsJsonObject().get("result").getAsBoolean());
        try {
            long before = amount(post("/api/mysteryupdate", "{\"table\":7}").getAsJsonObject(), "major");
            atOnce(300, "/api/mysterybetconfirm", "{\"table\":7,\"boxes\":[1]}");
            assertEquals(before + 300 * settings.get("majorInc").getAsLong(), amount(post("/api/mysteryupdate", "{\"table\":7}").getAsJsonObject(), "major"));
        } finally {
            put("/api/mystery", settings.toString());
        }
    }

    @Test
    void mysteryDrawnWinBooksThePayoutResetsTheJackpotAndShowsTheMessage() throws Exception {
        JsonObject settings = get("/api/mystery").getAsJsonArray().get(0).getAsJsonObject();
        JsonObject certainWin = settings.deepCopy();
        // An appearance of 3 for every jackpot lets the test expect a win on a single confirm; the
        // template's %BOX%, %TABLE% and %SUM% are filled in, giving "BOX 4 TABLE 6 WINS " followed
        // by the sum.
        certainWin.addProperty("minorAppearance", 3);
        certainWin.addProperty("mediumAppearance", 3);
        certainWin.addProperty("majorAppearance", 3);
        certainWin.addProperty("winningMessageDelay", 1);
        certainWin.addProperty("winningMessage", "BOX %BOX% TABLE %TABLE% WINS %SUM%");
        assertTrue(put("/api/mystery", certainWin.toString()).getAsJsonObject().get("result").getAsBoolean());
        Thread.sleep(1500); // a message still shown from an earlier win stops the draw
        try {
            JsonObject state = post("/api/mysterybetconfirm", "{\"table\":6,\"boxes\":[4]}").getAsJsonObject();
            assertTrue(state.get("winningMessage").getAsString().startsWith("BOX 4 TABLE 6 WINS "));
            JsonObject payout = firstRow("/api/mysterychangesstat?table=6");
            assertEquals("PAYOUT", payout.get("eventType").getAsString());
            assertEquals(4, payout.get("winBox").getAsInt());
            String type = payout.get("winType").getAsString();
            // A winType of "MAJOR" becomes "Major", so the settings key read is
            // initialMajorJackpot and the payout field is majorValue.
            String jackpot = type.charAt(0) + type.substring(1).toLowerCase();
            assertEquals(settings.get("initial" + jackpot + "Jackpot").getAsLong(), payout.get(type.toLowerCase() + "Value").getAsLong());
            assertEquals(settings.get("initial" + jackpot + "Jackpot").getAsLong(), amount(state, type.toLowerCase()));
        } finally {
            put("/api/mystery", settings.toString());
        }
    }

    @Test
    void bjAppUpdateIsSentFromBesideTheCodeAnd405WithoutIt() throws Exception {
        // bj.apk is placed in the directory that contains the code location of UpdateController;
        // the three bytes written come back as Content-Length 3, and once the file is deleted the
        // same request answers 405.
        Path apk = Path.of(UpdateController.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent().resolve("bj.apk");
        Files.write(apk, new byte[] { 1, 2, 3 });
        try {
            HttpResponse<String> response = TestServer.send("GET", "/update/bj", null);
            assertEquals(200, response.statusCode());
            assertEquals("3", response.headers().firstValue("Content-Length").orElse(""));
        } finally {
            Files.delete(apk);
        }
        assertEquals(405, TestServer.send("GET", "/update/bj", null).statusCode());
    }
}
