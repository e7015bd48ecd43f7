/*
 * Checks application startup: TestServer.start runs the real application on an emptied database,
 * after which the dealer list API answers with a JSON array and all expected tables exist in the
 * public schema. A property is then written before initDatabaseTables runs again, and reading it
 * back shows that a repeated schema setup keeps existing rows.
 */
package com.norvonex.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvonex.statistics.dao.DAO;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.sql2o.Sql2o;

class StartupTest {

    @Test
    void startUpCreatesTheSchemaAndServesTheApi() throws Exception {
        DAO dao = TestServer.start();
        assertEquals(200, TestServer.send("GET", "/api/dealer_list", null).statusCode());
        assertTrue(TestServer.get("/api/dealer_list").isJsonArray());

        // A separate Sql2o opened straight on the test database reads information_schema;
        // containsAll lets the schema hold extra tables.
        Sql2o sql2o = new Sql2o(TestServer.DB_URL, "statistics_test", "statistics_test");
        try (org.sql2o.Connection connection = sql2o.open()) {
            List<String> tables = connection.createQuery("SELECT table_name FROM information_schema.tables WHERE table_schema = 'public'")
                    .executeScalarList(String.class);
            assertTrue(tables.containsAll(List.of("dealer", "session", "spin", "dice", "bj_deal", "stud_deal", "stud_payout",
                    "stud_jackpot_changes", "niu_niu_deal", "niu_niu_payout", "niu_niu_jackpot_changes", "chip_set",
                    "cash_closing", "settings", "mystery_settings", "mystery_changes")), tables.toString());
        }

        // a second start on the same database migrates nothing and keeps the data
        dao.updateProperty("STARTUP_TEST", "42");
        dao.initDatabaseTables();
        // Reading 42 rather than the default 0 shows the second initialisation left the row in
        // place.
        assertEquals(42L, dao.loadPropertyOrDefaultLong("STARTUP_TEST", 0));
    }
}
