/*
 * Checks the back office end to end over HTTP against a server started once by TestServer: JSON
 * lists and statistics, CSV and XLSX downloads, and the dealer, chip set and jackpot settings
 * routes. Each test logs in its own dealer PIN on a table name of its own, books results through
 * the game routes, then reads them back filtered by that table so its counts come only from its
 * own bookings. The shared DAO set in start is used directly where a test books rows no route is
 * called for, reads stored data back, or feeds the random data generator. The small helpers here
 * build request bodies, while the static imports from TestServer send requests and parse the
 * replies.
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
import static com.norvonex.statistics.TestServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.norvonex.statistics.controller.RNGController;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.model.Dealer;
import com.norvonex.statistics.model.mystery.MysteryChanges;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The JSON, CSV and XLSX routes of the back office (JOBS.md jobs 11 to 28 and 30). */
class BackOfficeTest {

    /**
     * Set once in start and shared by every test; used to book mystery rows, read a dealer back by
     * PIN and drive RNGController.
     */
    static DAO dao;

    @BeforeAll
    static void start() throws Exception {
        // Runs before any test, so every route called below already has a server behind it.
        dao = TestServer.start();
    }

    /**
     * Formats now plus the given minutes as yyyy-MM-dd HH:mm and URL-encodes it, so the space
     * becomes + and the colon %3A in the query string; for example -2 gives the time two minutes
     * ago.
     */
    static String minutesFromNow(int minutes) {
        return URLEncoder.encode(LocalDateTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), StandardCharsets.UTF_8);
    }

    /**
     * Registers the PIN through TestServer.dealer, then logs that dealer in at the table for the
     * game type and returns the new session id.
     */
    static long session(String pin, String table, String type) throws Exception {
        dealer(pin, false);
        return login(pin, table, type);
    }

    static void spin(long session, int result) throws Exception {
        // The wheel is named W- plus the session id, so each session has its own wheel; the list
        // test later looks for that W- prefix.
        assertTrue(result("/api/spin", "{\"session\":{\"id\":" + session + "},\"result\":" + result + ",\"wheel\":\"W-" + session + "\"}"));
    }

    /**
     * Books one Banca Francesa throw with a result letter and a terno, asserting the route reports
     * success.
     */
    static void dice(long session, String result, String terno) throws Exception {
        assertTrue(result("/api/dice", "{\"session\":{\"id\":" + session + "},\"result\":\"" + result + "\",\"terno\":\"" + terno + "\"}"));
    }

    /**
     * Books one Black Jack deal; the result is sent as a JSON string such as "3" or "21".
     */
    static void bj(long session, String result) throws Exception {
        assertTrue(result("/api/bjdeal", "{\"session\":{\"id\":" + session + "},\"result\":\"" + result + "\"}"));
    }

    /**
     * Returns the first row whose field, read as a string, equals value, and fails with the whole
     * array when none matches; a row lacking the field makes getAsString fail on the null that
     * JsonObject.get returns.
     */
    static JsonObject row(JsonArray rows, String name, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i).getAsJsonObject().get(name).getAsString())) {
                return rows.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError(value + " not in " + rows);
    }

    /**
     * GETs a download route with no body and asserts status 200 before the caller reads headers or
     * body.
     */
    static HttpResponse<String> download(String path) throws Exception {
        HttpResponse<String> response = send("GET", path, null);
        assertEquals(200, response.statusCode());
        return response;
    }

    @Test
    void dateFiltersCountTheTimeOfDay() throws Exception {
        // The query window runs two minutes either side of now, so the spin just booked falls
        // inside it even if the minute rolls over meanwhile; a dateFrom two minutes ahead or a
        // dateTo two minutes back must each exclude it, which shows the filters compare the time
        // of day, not only the date.
        spin(session("300001", "T-DATE", "r"), 7);
        String spins = "/api/spin?table=T-DATE";
        assertEquals(1, get(spins + "&dateFrom=" + minutesFromNow(-2) + "&dateTo=" + minutesFromNow(2)).getAsJsonObject().get("total").getAsInt());
        assertEquals(0, get(spins + "&dateFrom=" + minutesFromNow(2)).getAsJsonObject().get("total").getAsInt());
        assertEquals(0, get(spins + "&dateTo=" + minutesFromNow(-2)).getAsJsonObject().get("total").getAsInt());
    }

    @Test
    void sessionTimelineEndsOpenSessionsAndListsResultsOfEachGame() throws Exception {
        // The same PIN logs into roulette, Banca Francesa, Black Jack and stud on one table in
        // turn, booking one result in each session.
        long roulette = session("300002", "T-TIME", "r");
        spin(roulette, 5);
        long banca = login("300002", "T-TIME", "bf");
        dice(banca, "A", "T1");
        long blackJack = login("300002", "T-TIME", "bj");
        bj(blackJack, "3");
        long stud = login("300002", "T-TIME", "jp");
        assertTrue(result("/api/studdeal", "{\"session\":{\"id\":" + stud + "},\"bonusBetCount\":2}"));

        // Four sessions come back in login order; the first was ended by the next login, so its
        // logoutAt equals the second loginAt and notClosed is true.
        JsonArray sessions = get("/api/session?table=T-TIME").getAsJsonArray();
        assertEquals(4, sessions.size());
        JsonObject first = sessions.get(0).getAsJsonObject();
        assertEquals(sessions.get(1).getAsJsonObject().get("loginAt"), first.get("logoutAt"));
        assertTrue(first.get("notClosed").getAsBoolean());
        // The last session was never ended, so its JSON carries no logoutAt at all.
        assertFalse(sessions.get(3).getAsJsonObject().has("logoutAt"));

        // Each session's first result carries a game-specific label: spin 5 is grouped SMALL with
        // content 5, dice A stays A, Black Jack 3 is grouped BJ with content GJ, and the stud deal
        // shows its bonus bet count.
        assertResult(roulette, "SMALL", "5");
        assertResult(banca, "A", "A");
        assertResult(blackJack, "BJ", "GJ");
        assertResult(stud, "BONUS BET COUNT", "2");
    }

    static void assertResult(long session, String group, String content) throws Exception {
        // Reads the first result of the session and compares its group and content labels.
        JsonObject result = get("/api/session/results?sessionId=" + session).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(group, result.get("group").getAsString());
        assertEquals(content, result.get("content").getAsString());
    }

    @Test
    void rouletteListIsPagedAndStatisticsCountEachNumber() throws Exception {
        long session = session("300003", "T-RSTAT", "r");
        spin(session, 17);
        spin(session, 17);
        spin(session, 0);
        // Three spins with limit 2 and offset 2 leave one row on the page, while total still
        // counts all three.
        JsonObject page = get("/api/spin?table=T-RSTAT&limit=2&offset=2").getAsJsonObject();
        assertEquals(3, page.get("total").getAsInt());
        assertEquals(1, page.getAsJsonArray("rows").size());
        // No spin used a wheel named other, so that filter matches nothing.
        assertEquals(0, get("/api/spin?table=T-RSTAT&wheel=other").getAsJsonObject().get("total").getAsInt());

        // stat is indexed by the number spun and holds doubles: index 17 counts the two 17s, index
        // 0 the single zero.
        JsonObject stat = get("/api/spinstat?table=T-RSTAT").getAsJsonObject();
        assertEquals(3.0, stat.get("total").getAsDouble());
        assertEquals(2.0, stat.getAsJsonArray("stat").get(17).getAsDouble());
        assertEquals(1.0, stat.getAsJsonArray("stat").get(0).getAsDouble());
    }

    @Test
    void bancaFrancesaStatisticsFillBetsWithoutResultsAndTheTotal() throws Exception {
        long session = session("300004", "T-BFSTAT", "bf");
        dice(session, "P", "T1");
        dice(session, "P", "T2");
        dice(session, "G", "T1");
        // Only the second throw used T2, so the terno filter finds one.
        assertEquals(1, get("/api/dice?table=T-BFSTAT&terno=T2").getAsJsonObject().get("total").getAsInt());

        // Rows come in a fixed bet order ending in Total, and Ases is listed with total 0 although
        // no throw was A. Pequeno's percent is 2 of 3 throws, 66.67 after rounding to two places;
        // the Total row counts all three, two of them on T1.
        JsonArray stat = rows("/api/dicestat?table=T-BFSTAT");
        assertEquals("[Pequeno, Ases, Grande, Total]", names(stat, "bet"));
        JsonObject pequeno = stat.get(0).getAsJsonObject();
        assertEquals(1, pequeno.get("t2").getAsInt());
        assertEquals(66.67, pequeno.get("percent").getAsDouble());
        assertEquals(0, stat.get(1).getAsJsonObject().get("total").getAsInt());
        assertEquals(3, stat.get(3).getAsJsonObject().get("total").getAsInt());
        assertEquals(2, stat.get(3).getAsJsonObject().get("t1").getAsInt());

        // A table with no throws still yields the four rows, with a Total percent of 0.0.
        JsonArray empty = rows("/api/dicestat?table=T-NONE");
        assertEquals(0.0, empty.get(3).getAsJsonObject().get("percent").getAsDouble());
    }

    /**
     * Joins one field of each row with commas inside brackets, e.g. [Pequeno, Ases, Grande,
     * Total], so a whole row order can be compared as one string.
     */
    static String names(JsonArray rows, String field) {
        StringBuilder names = new StringBuilder();
        rows.forEach(row -> names.append(names.length() == 0 ? "" : ", ").append(row.getAsJsonObject().get(field).getAsString()));
        return "[" + names + "]";
    }

    @Test
    void blackJackStatisticsFillBetsWithoutResultsAndTheTotal() throws Exception {
        long session = session("300005", "T-BJSTAT", "bj");
        // Results 21 and 3 are booked; every bet still gets a row, GJ holds one of the two deals,
        // 50.0 percent, and Total counts 2.
        bj(session, "21");
        bj(session, "3");
        JsonArray stat = rows("/api/bjdealstat?table=T-BJSTAT");
        assertEquals("[BUST, BJ, SJ, GJ, 17, 18, 19, 20, 21, PUSH, Total]", names(stat, "bet"));
        assertEquals(50.0, row(stat, "bet", "GJ").get("percent").getAsDouble());
        assertEquals(2, row(stat, "bet", "Total").get("total").getAsInt());
        // limit=1 caps the deal list at one row.
        assertEquals(1, get("/api/bjdeal?table=T-BJSTAT&limit=1").getAsJsonObject().getAsJsonArray("rows").size());
    }

    @Test
    void studStatisticsTotalsHandsAndHistory() throws Exception {
        long session = session("300006", "T-SSTAT", "jp");
        // The current settings are read first so the expected totals follow whatever bonusBet and
        // fhJackpot the server holds.
        JsonObject settings = rows("/api/jackpots").get(0).getAsJsonObject();
        assertTrue(result("/api/studdeal", "{\"session\":{\"id\":" + session + "},\"bonusBetCount\":2}"));
        // studupdate returns the progressive values; the straight flush value is taken here,
        // before the payout below uses it.
        long sf = post("/api/studupdate", null).getAsJsonObject().get("sfProgressiveValue").getAsLong();
        long confirmator = dealer("300026", false).getId();
        // Pays SF and FH, confirmed by a second dealer whose name later ends each payout line of
        // the CSV.
        assertTrue(result("/api/studpayout", "{\"session\":{\"id\":" + session + "},\"jackpots\":[\"SF\",\"FH\"],\"confirmator\":{\"id\":" + confirmator + "}}"));

        JsonObject total = get("/api/studtotal?table=T-SSTAT").getAsJsonObject();
        // totalIn is bonusBet times the two bonus bets, e.g. 2 x 1000 gives "2000"; totalOut is
        // negative, the SF progressive plus the fixed FH jackpot.
        assertEquals(String.valueOf(2 * settings.get("bonusBet").getAsLong()), total.get("totalIn").getAsString());
        assertEquals(String.valueOf(-sf - settings.get("fhJackpot").getAsLong()), total.get("totalOut").getAsString());

        // Hands come in a fixed order from ROYAL FLUSH to FLUSH, then Total; the straight flush
        // sum equals the progressive read above and Total counts the two paid hands.
        JsonArray hands = rows("/api/studdealstat?table=T-SSTAT");
        assertEquals("[ROYAL FLUSH, STRAIGHT FLUSH, 4 OF A KIND, FULL HOUSE, STRAIGHT, FLUSH, Total]", names(hands, "hand"));
        assertEquals(sf, row(hands, "hand", "STRAIGHT FLUSH").get("totalSum").getAsLong());
        assertEquals(2, row(hands, "hand", "Total").get("total").getAsInt());
        // Three changes in all: the bet and the two payouts.
        assertEquals(3, get("/api/studchanges?table=T-SSTAT").getAsJsonObject().get("total").getAsInt());

        HttpResponse<String> csv = download("/api/report/stud/history/csv?table=T-SSTAT");
        // The attachment name carries @ and the table. The body is a header plus three rows,
        // newest first, so a payout row ends with the confirmator's name and the last row, the
        // bet, ends with an empty confirmator column.
        assertTrue(csv.headers().firstValue("Content-Disposition").orElse("").contains("@T-SSTAT"));
        String[] lines = csv.body().split("\n");
        assertEquals(4, lines.length);
        assertTrue(lines[0].startsWith("DATE,TABLE"));
        assertTrue(lines[1].endsWith(",First300026 Last300026"));
        assertTrue(lines[3].contains(",BET,") && lines[3].endsWith(","));
    }

    @Test
    void niuNiuStatisticsTotalsHandsEventTypesAndHistory() throws Exception {
        long session = session("300007", "T-NSTAT", "nn");
        // One bonus bet, then RF and FOK paid out and confirmed by a second dealer.
        assertTrue(result("/api/niuniudeal", "{\"session\":{\"id\":" + session + "},\"bonusBetCount\":1}"));
        long confirmator = dealer("300027", false).getId();
        assertTrue(result("/api/niuniupayout", "{\"session\":{\"id\":" + session + "},\"jackpots\":[\"RF\",\"FOK\"],\"confirmator\":{\"id\":" + confirmator + "}}"));

        String changes = "/api/niuniuchanges?table=T-NSTAT";
        // Three changes in all; eventType=Total keeps only the two payouts, and FOUR+OF+A+KIND,
        // whose + signs decode to spaces, keeps only the FOK payout, whose details read FOUR OF A
        // KIND.
        assertEquals(3, get(changes).getAsJsonObject().get("total").getAsInt());
        assertEquals(2, get(changes + "&eventType=Total").getAsJsonObject().get("total").getAsInt());
        JsonArray fourOfAKind = rows(changes + "&eventType=FOUR+OF+A+KIND");
        assertEquals(1, fourOfAKind.size());
        assertEquals("FOUR OF A KIND", fourOfAKind.get(0).getAsJsonObject().get("eventDetails").getAsString());

        // totalOut must equal the two payout eventSums added, as a string; for example sums of 500
        // and 300 give "800".
        JsonObject total = get("/api/niuniutotal?table=T-NSTAT").getAsJsonObject();
        JsonArray payouts = rows(changes + "&eventType=Total");
        long paid = payouts.get(0).getAsJsonObject().get("eventSum").getAsLong()
                + payouts.get(1).getAsJsonObject().get("eventSum").getAsLong();
        assertEquals(String.valueOf(paid), total.get("totalOut").getAsString());

        // The hand list ends in Total counting both payouts; STRAIGHT FLUSH was not paid and shows
        // 0.
        JsonArray hands = rows("/api/niuniudealstat?table=T-NSTAT");
        assertEquals("[ROYAL FLUSH, STRAIGHT FLUSH, FOUR OF A KIND, ULTIMATE NIU NIU, Total]", names(hands, "hand"));
        assertEquals(2, row(hands, "hand", "Total").get("total").getAsInt());
        assertEquals(0, row(hands, "hand", "STRAIGHT FLUSH").get("total").getAsInt());

        // The history CSV holds a header naming FOK PROGRESSIVE, two payout rows ending in the
        // confirmator's name, and the bet last with an empty final column.
        String[] csv = download("/api/report/niuniu/history/csv?table=T-NSTAT").body().split("\n");
        assertEquals(4, csv.length);
        assertTrue(csv[0].contains("FOK PROGRESSIVE"));
        assertTrue(csv[1].endsWith(",First300027 Last300027"));
        assertTrue(csv[3].contains(",BET,") && csv[3].endsWith(","));
    }

    static void mysteryChange(int table, String eventType, long sum, String winType) {
        // Books a mystery change straight through the DAO with the current time and all three
        // jackpot values at 0; winType is null for a bet.
        MysteryChanges changes = new MysteryChanges();
        changes.setCreatedAt(new java.sql.Timestamp(System.currentTimeMillis()));
        changes.setEventType(eventType);
        changes.setEventSum(sum);
        changes.setTableNumber(table);
        changes.setWinType(winType);
        changes.setMinorValue(0L);
        changes.setMediumValue(0L);
        changes.setMajorValue(0L);
        assertTrue(dao.addMysteryChanges(changes));
    }

    @Test
    void mysteryStatisticsCountGamesSumsAndEachKindOfWin() throws Exception {
        // rows as MysteryController books them
        mysteryChange(9, "BET", 300, null);
        mysteryChange(9, "PAYOUT", 500, "MAJOR");
        mysteryChange(9, "PAYOUT", 100, "MINOR");
        // One BET of 300 and PAYOUTs of 500 and 100 on table 9: gameCount counts only the bet,
        // totalOut adds the payouts to 600, totalInOut is 300 - 600 = -300, and the win types
        // count one MAJOR, one MINOR and no MEDIUM.
        JsonObject stat = rows("/api/mysterytablestat?table=9").get(0).getAsJsonObject();
        assertEquals(1, stat.get("gameCount").getAsInt());
        assertEquals(300, stat.get("totalIn").getAsLong());
        assertEquals(600, stat.get("totalOut").getAsLong());
        assertEquals(-300, stat.get("totalInOut").getAsLong());
        assertEquals(1, stat.get("majorCount").getAsInt());
        assertEquals(1, stat.get("minorCount").getAsInt());
        assertEquals(0, stat.get("mediumCount").getAsInt());

        // With limit 2 total still reports all three rows, and the first row is the MINOR payout,
        // the last one booked.
        JsonObject changes = get("/api/mysterychangesstat?table=9&limit=2").getAsJsonObject();
        assertEquals(3, changes.get("total").getAsInt());
        assertEquals("MINOR", changes.getAsJsonArray("rows").get(0).getAsJsonObject().get("winType").getAsString());
    }

    @Test
    void dealerMediaReportCountsPeriodsAndGames() throws Exception {
        Dealer dealer = dealer("300008", false);
        long session = login("300008", "T-MEDIA", "r");
        spin(session, 1);
        spin(session, 2);
        // Finds this dealer's row by id among all rows for the table: one roulette login is one
        // period, with two spins in it.
        JsonObject media = row(get("/api/report/dealermedia?table=T-MEDIA").getAsJsonArray(), "dealerId", String.valueOf(dealer.getId()));
        assertEquals(1, media.get("rPeriodsCount").getAsInt());
        assertEquals(2, media.get("spinsCount").getAsInt());

        // The default locale is JVM-wide, so it is swapped only around the download and restored
        // in finally before later tests run.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES")); // a server whose locale writes decimal commas
        HttpResponse<String> csv;
        try {
            csv = download("/api/report/dealermedia/csv?table=T-MEDIA");
        } finally {
            Locale.setDefault(locale);
        }
        // With no dates given, the attachment name reads from null to null; the dealer's row must
        // still show '2.00' with a dot despite the Spanish default.
        assertTrue(csv.headers().firstValue("Content-Disposition").orElse("").contains("Dealer Media Report(from null to null @T-MEDIA)"));
        assertTrue(csv.body().contains("\nFirst300008 Last300008,1,1,1,2,'2.00',0,0,0,"));
    }

    @Test
    void rouletteSeriesReportCountsEachSeries() throws Exception {
        long session = session("300009", "T-RSER", "r");
        // Spins 0, 5, 1 and 9 on a fresh table give total 4, one big series, one small series and
        // two orphans; the CSV repeats those counts under its header.
        spin(session, 0);
        spin(session, 5);
        spin(session, 1);
        spin(session, 9);
        JsonObject series = get("/api/report/rouletteseries?table=T-RSER").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(4, series.get("total").getAsInt());
        assertEquals(1, series.get("bigSeries").getAsInt());
        assertEquals(1, series.get("smallSeries").getAsInt());
        assertEquals(2, series.get("orphans").getAsInt());
        assertEquals("TABLE,TOTAL,BIG SERIES,SMALL SERIES,ORPHANS\nT-RSER,4,1,1,2\n", download("/api/report/rouletteseries/csv?table=T-RSER").body());
    }

    @Test
    void bancaFrancesaPeriodReportsCountEachResultPerDayAndMonth() throws Exception {
        long session = session("300010", "T-PER", "bf");
        // One P and one A on T3 give p 1, a 1, g 0; the daily period is eight digits and the
        // monthly six, as the CSV patterns below also require.
        dice(session, "P", "T3");
        dice(session, "A", "T3");
        JsonObject daily = get("/api/report/dicedailyperiod?table=T-PER").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(8, daily.get("period").getAsString().length());
        assertEquals("T3", daily.get("terno").getAsString());
        assertEquals(1, daily.get("p").getAsInt());
        assertEquals(1, daily.get("a").getAsInt());
        assertEquals(0, daily.get("g").getAsInt());
        assertEquals(6, get("/api/report/dicemonthlyperiod?table=T-PER").getAsJsonArray().get(0).getAsJsonObject().get("period").getAsString().length());
        assertTrue(download("/api/report/dicedailyperiod/csv?table=T-PER").body().matches("PERIOD,TERNO,P,A,G\n\\d{8},T3,1,1,0\n"));
        assertTrue(download("/api/report/dicemonthlyperiod/csv?table=T-PER").body().matches("PERIOD,TERNO,P,A,G\n\\d{6},T3,1,1,0\n"));
    }

    @Test
    void bancaFrancesaSeriesReportCountsResultsPerTerno() throws Exception {
        long session = session("300011", "T-DSER", "bf");
        // Two P and one G on T1: the series rows come G first, each with its count and the terno
        // total of 3, and the JSON list holds the same two rows.
        dice(session, "P", "T1");
        dice(session, "P", "T1");
        dice(session, "G", "T1");
        assertEquals("TERNO,RESULT,COUNT,TOTAL\nT1,G,1,3\nT1,P,2,3\n", download("/api/report/diceseries/csv?table=T-DSER").body());
        assertEquals(2, get("/api/report/diceseries?table=T-DSER").getAsJsonArray().size());
    }

    @Test
    void blackJackSeriesReportCountsEachKindOfResult() throws Exception {
        long session = session("300012", "T-BJSER", "bj");
        // Results 22, 0, 17 and 20 give one each in push, bust, low and high, while GJ, SJ and BJ
        // stay 0 in the CSV.
        bj(session, "22");
        bj(session, "0");
        bj(session, "17");
        bj(session, "20");
        JsonObject series = get("/api/report/bj/series?table=T-BJSER").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, series.get("push").getAsInt());
        assertEquals(1, series.get("bust").getAsInt());
        assertEquals(1, series.get("low").getAsInt());
        assertEquals(1, series.get("high").getAsInt());
        assertEquals("TABLE,TOTAL,PUSH,GJ,SJ,BJ,BUST,HIGH,LOW\nT-BJSER,4,1,0,0,0,1,1,1\n", download("/api/report/bj/series/csv?table=T-BJSER").body());
    }

    @Test
    void cashClosingIsStoredReportedAndFilledIntoTheWorkbook() throws Exception {
        long session = session("300013", "T-CASH", "r");
        // Chip counts at start and end for three denominations, plus refCnt 2.
        assertTrue(result("/api/cash_closing", "{\"session\":{\"id\":" + session + "},\"c500000start\":1,\"c500000end\":2,"
                + "\"cng500start\":3,\"cng500end\":1,\"c50start\":10,\"c50end\":12,\"refCnt\":2}"));
        // date is today as yyyyMMdd (BASIC_ISO_DATE), the form the cash closing routes take.
        String query = "?date=" + LocalDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "&table=T-CASH";

        JsonObject report = get("/api/cash_closing" + query).getAsJsonObject();
        assertEquals("ROLETA T-CASH", report.get("header").getAsString());
        // Start: 1 chip of 500000, 3 of 500 and 10 of 50 give 500000 + 1500 + 500 = 502000; end:
        // 2, 1 and 12 give 1000000 + 500 + 600.
        assertEquals(500000 + 1500 + 500, report.get("startTotalSum").getAsInt());
        assertEquals(1000000 + 500 + 600, report.get("endTotalSum").getAsInt());
        // refSum is refCnt times the start total: 2 x 502000.
        assertEquals(2 * 502000, report.get("refSum").getAsInt());
        // A date with no closing returns an empty object.
        assertEquals(0, get("/api/cash_closing?date=19990101&table=T-CASH").getAsJsonObject().size());

        // The workbook is fetched as bytes with a plain HttpClient, since the shared send helper
        // returns the body as a string.
        HttpClient client = HttpClient.newHttpClient();
        byte[] xlsx = client.send(HttpRequest.newBuilder(URI.create(TestServer.BASE + "/api/report/cashclosing/xlsx" + query)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
        // Each cell is formatted through the formula evaluator, so formula cells compare by their
        // computed value: E29 and G29 hold the start and end totals, H29 their difference 1001100
        // - 502000 = 499100, and G31 the refSum.
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            XSSFSheet sheet = workbook.getSheet("Report");
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            DataFormatter formatter = new DataFormatter();
            String[][] expected = { { "C5", "ROLETA T-CASH" }, { "C7", "First300013 Last300013" }, { "D11", "1" }, { "F11", "2" },
                    { "D23", "3" }, { "F23", "1" }, { "D28", "10" }, { "F31", "2" }, { "E29", "502000" }, { "G29", "1001100" },
                    { "H29", "499100" }, { "G31", "1004000" } };
            for (String[] cell : expected) {
                CellReference reference = new CellReference(cell[0]);
                assertEquals(cell[1], formatter.formatCellValue(sheet.getRow(reference.getRow()).getCell(reference.getCol()), evaluator), cell[0]);
            }
            // Row 5, column 2 in POI's zero-based indexes is C6, which must hold a yyyy-MM-dd
            // date.
            assertTrue(formatter.formatCellValue(sheet.getRow(5).getCell(2)).matches("\\d{4}-\\d{2}-\\d{2}"));
        }
    }

    @Test
    void dealersArePagedCreatedAndUpdatedWithTheirChecks() throws Exception {
        // An empty first name and a missing last name are each refused with the add form field to
        // mark; the edits further down name edit form fields instead.
        JsonObject emptyName = post("/api/dealer", "{\"firstName\":\"\",\"lastName\":\"Dias\",\"pin\":\"300014\"}").getAsJsonObject();
        assertEquals("addDealerFirstName", emptyName.get("errorField").getAsString());
        assertEquals("addDealerLastName", post("/api/dealer", "{\"firstName\":\"Rui\",\"pin\":\"300014\"}").getAsJsonObject().get("errorField").getAsString());
        assertTrue(result("/api/dealer", "{\"firstName\":\"Rui\",\"lastName\":\"Zeferino\",\"pin\":\"300014\",\"isAdmin\":true}"));
        // A PIN already taken is refused with result false and a message.
        JsonObject pinInUse = post("/api/dealer", "{\"firstName\":\"Ana\",\"lastName\":\"Zeferino\",\"pin\":\"300014\"}").getAsJsonObject();
        assertFalse(pinInUse.get("result").getAsBoolean());
        assertEquals("This PIN is already in use", pinInUse.get("errorText").getAsString());
        assertTrue(result("/api/dealer", "{\"firstName\":\"Ana\",\"lastName\":\"Zeferino\",\"pin\":\"300015\"}"));

        // name=zeferino matches both dealers whatever the case; with limit 1 total still says 2
        // and the single row is Ana.
        JsonObject page = get("/api/dealer?name=zeferino&limit=1&offset=0").getAsJsonObject();
        assertEquals(2, page.get("total").getAsInt());
        JsonObject ana = page.getAsJsonArray("rows").get(0).getAsJsonObject();
        assertEquals("Ana", ana.get("firstName").getAsString());

        long id = ana.get("id").getAsLong();
        // Moving Ana to Rui's PIN fails on editDealerPIN and an empty last name on
        // editDealerLastName; renaming while keeping her own PIN succeeds, and the DAO then finds
        // the new first name by that PIN.
        assertEquals("editDealerPIN", put("/api/dealer", "{\"id\":" + id + ",\"firstName\":\"Ana\",\"lastName\":\"Zeferino\",\"pin\":\"300014\"}")
                .getAsJsonObject().get("errorField").getAsString());
        assertEquals("editDealerLastName", put("/api/dealer", "{\"id\":" + id + ",\"firstName\":\"Ana\",\"lastName\":\"\"}").getAsJsonObject().get("errorField").getAsString());
        assertTrue(put("/api/dealer", "{\"id\":" + id + ",\"firstName\":\"Anabela\",\"lastName\":\"Zeferino\",\"pin\":\"300015\"}")
                .getAsJsonObject().get("result").getAsBoolean());
        assertEquals("Anabela", dao.getDealerByPIN("300015").getFirstName());
    }

    @Test
    void chipSetsAreCreatedUpdatedAndListed() throws Exception {
        // An empty name is refused on add and, below, on edit with editChipSetName.
        assertEquals("addChipSetName", post("/api/chipset", "{\"name\":\"\"}").getAsJsonObject().get("errorField").getAsString());
        assertTrue(result("/api/chipset", "{\"name\":\"Set A\",\"c50\":10,\"cng200\":4}"));
        JsonObject chipSet = row(get("/api/chipset_list").getAsJsonArray(), "name", "Set A");
        long id = chipSet.get("id").getAsLong();
        assertEquals("editChipSetName", put("/api/chipset", "{\"id\":" + id + ",\"name\":\"\"}").getAsJsonObject().get("errorField").getAsString());
        assertTrue(put("/api/chipset", "{\"id\":" + id + ",\"name\":\"Set B\",\"c50\":12,\"cng200\":4}").getAsJsonObject().get("result").getAsBoolean());

        // Read back by id, the set has the new name and c50 and the unchanged cng200; the paged
        // list also shows the new name.
        JsonObject byId = get("/api/chipset_by_id?chipSetId=" + id).getAsJsonObject();
        assertEquals("Set B", byId.get("name").getAsString());
        assertEquals(12, byId.get("c50").getAsInt());
        assertEquals(4, byId.get("cng200").getAsInt());
        assertEquals("Set B", row(rows("/api/chipset?limit=100"), "id", String.valueOf(id)).get("name").getAsString());
    }

    @Test
    void studJackpotSettingsAreSavedCheckedAndFollowedByProgressivesAtTheirInitialValue() throws Exception {
        long session = session("300016", "T-SSET", "jp");
        // An RF increment of 50 and an SF increment of 0 are each refused.
        assertFalse(put("/api/jackpots", "{\"incRfPercentage\":\"50\"}").getAsJsonObject().get("result").getAsBoolean());
        assertFalse(put("/api/jackpots", "{\"incSfPercentage\":\"0\"}").getAsJsonObject().get("result").getAsBoolean());
        // A deal and an RF payout move the progressives; the SF value is taken after them, before
        // the settings change.
        assertTrue(result("/api/studdeal", "{\"session\":{\"id\":" + session + "},\"bonusBetCount\":1}"));
        assertTrue(result("/api/studpayout", "{\"session\":{\"id\":" + session + "},\"jackpots\":[\"RF\"]}"));
        long sf = post("/api/studupdate", null).getAsJsonObject().get("sfProgressiveValue").getAsLong();

        // After the new settings, RF, which was paid out, reads the new initial 700000, while SF,
        // never paid, keeps its running value despite its new initial of 1.
        assertTrue(put("/api/jackpots", "{\"initialRfProgressive\":\"700000\",\"initialSfProgressive\":\"1\",\"incRfPercentage\":\"25\",\"pkJackpot\":\"30000\"}")
                .getAsJsonObject().get("result").getAsBoolean());
        JsonObject settings = rows("/api/jackpots").get(0).getAsJsonObject();
        assertEquals(700000, settings.get("initialRfProgressive").getAsLong());
        assertEquals(25, settings.get("incRfPercentage").getAsLong());
        assertEquals(30000, settings.get("pkJackpot").getAsLong());
        JsonObject values = post("/api/studupdate", null).getAsJsonObject();
        assertEquals(700000, values.get("rfProgressiveValue").getAsLong());
        assertEquals(sf, values.get("sfProgressiveValue").getAsLong());
    }

    @Test
    void niuNiuJackpotSettingsAreSavedCheckedAndFollowedByProgressivesAtTheirInitialValue() throws Exception {
        long session = session("300017", "T-NSET", "nn");
        // A FOK increment of 50 and a non-numeric UNN increment are each refused.
        assertFalse(put("/api/niuniujackpots", "{\"incFokPercentage\":\"50\"}").getAsJsonObject().get("result").getAsBoolean());
        assertFalse(put("/api/niuniujackpots", "{\"incUnnPercentage\":\"x\"}").getAsJsonObject().get("result").getAsBoolean());
        assertTrue(result("/api/niuniudeal", "{\"session\":{\"id\":" + session + "},\"bonusBetCount\":1}"));
        assertTrue(result("/api/niuniupayout", "{\"session\":{\"id\":" + session + "},\"jackpots\":[\"FOK\"]}"));
        // The RF progressive is read from the newest change row, after the FOK payout.
        long rf = firstRow("/api/niuniuchanges?table=T-NSET").get("rfProgressiveValue").getAsLong();

        // After new initials, an SF payout shows FOK, paid out earlier, at the new 500000000,
        // while RF, never paid, keeps the value read above despite its initial of 1.
        assertTrue(put("/api/niuniujackpots", "{\"initialFokProgressive\":\"500000000\",\"initialRfProgressive\":\"1\",\"incSfPercentage\":\"20\"}")
                .getAsJsonObject().get("result").getAsBoolean());
        assertEquals(20, rows("/api/niuniujackpots").get(0).getAsJsonObject().get("incSfPercentage").getAsLong());
        assertTrue(result("/api/niuniupayout", "{\"session\":{\"id\":" + session + "},\"jackpots\":[\"SF\"]}"));
        JsonObject payout = firstRow("/api/niuniuchanges?table=T-NSET");
        assertEquals(500000000, payout.get("fokProgressiveValue").getAsLong());
        assertEquals(rf, payout.get("rfProgressiveValue").getAsLong());
    }

    @Test
    void mysterySettingsAreSavedAndAnEmptyMajorJackpotIsRefused() throws Exception {
        JsonObject settings = get("/api/mystery").getAsJsonArray().get(0).getAsJsonObject();
        // A copy with initialMajorJackpot set to JSON null is refused and names that field.
        JsonObject empty = settings.deepCopy();
        empty.add("initialMajorJackpot", JsonNull.INSTANCE);
        JsonObject refused = put("/api/mystery", empty.toString()).getAsJsonObject();
        assertFalse(refused.get("result").getAsBoolean());
        assertEquals("initialMajorJackpot", refused.get("errorField").getAsString());

        // The currency change is made on a copy, and the original settings are put back in finally
        // so the shared server keeps them for later tests.
        JsonObject changed = settings.deepCopy();
        changed.addProperty("currency", "EUR");
        try {
            assertTrue(put("/api/mystery", changed.toString()).getAsJsonObject().get("result").getAsBoolean());
            assertEquals("EUR", get("/api/mystery").getAsJsonArray().get(0).getAsJsonObject().get("currency").getAsString());
        } finally {
            put("/api/mystery", settings.toString());
        }
    }

    @Test
    void tableIpAndWheelListsFollowTheGameType() throws Exception {
        long session = session("300018", "T-LIST", "bj");
        bj(session, "19");
        // The Black Jack table is listed for type bj and with no type, but not for type r; the bj
        // IP list holds the loopback address.
        assertTrue(get("/api/tables?type=bj").getAsJsonArray().toString().contains("\"T-LIST\""));
        assertFalse(get("/api/tables?type=r").getAsJsonArray().toString().contains("\"T-LIST\""));
        assertTrue(get("/api/tables").getAsJsonArray().toString().contains("\"T-LIST\""));
        assertTrue(get("/api/ips?type=bj").getAsJsonArray().toString().contains("\"127.0.0.1\""));
        // A roulette spin adds a wheel whose name starts W-, as spin names it.
        spin(session("300019", "T-LIST-R", "r"), 4);
        assertTrue(get("/api/wheels").getAsJsonArray().toString().contains("\"W-"));
    }

    @Test
    void randomDataFillsDealersSessionsAndResults() throws Exception {
        // Random data is written through the shared DAO; the checks look for dealer PIN 100099,
        // roulette tables R-01 and R-10, over 1000 spins in the queried date range, and dice rows
        // and series on the BF tables.
        RNGController rng = new RNGController(dao);
        rng.generateRandomData();
        rng.generateBFData();
        assertTrue(get("/api/dealer_list").toString().contains("\"pin\":\"100099\""));
        String rouletteTables = get("/api/tables?type=r").toString();
        assertTrue(rouletteTables.contains("\"R-01\"") && rouletteTables.contains("\"R-10\""), rouletteTables);
        assertTrue(get("/api/spin?dateFrom=2019-01-01+00:00&dateTo=2019-12-31+23:59").getAsJsonObject().get("total").getAsInt() > 1000);
        assertTrue(get("/api/dice?table=BF-01").getAsJsonObject().get("total").getAsInt() > 0);
        assertTrue(get("/api/report/diceseries?table=BF-02").getAsJsonArray().size() > 0);
    }
}
