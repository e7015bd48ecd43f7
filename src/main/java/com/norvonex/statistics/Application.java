/*
 * Starts the statistics web server. It reads database and login settings from
 * statistics.properties, falling back to built-in defaults, and builds the pac4j security
 * configuration. It then tries to create the database user and database through the postgres
 * maintenance database, opens a pooled connection, lets DAO create its tables and registers the
 * Spark routes. Page routes render fixed HTML templates through the shared SimpleTemplateEngine,
 * while /api routes hand off to controller handlers built over one shared DAO. The database must
 * exist before the pool and DAO are built, which is why the setup steps run in this order.
 */
package com.norvonex.statistics;

import ch.qos.logback.classic.Level;

import com.norvonex.statistics.controller.BancaFrancesaController;
import com.norvonex.statistics.controller.BlackJackController;
import com.norvonex.statistics.controller.CashClosingController;
import com.norvonex.statistics.controller.ChipSetController;
import com.norvonex.statistics.controller.DealerController;
import com.norvonex.statistics.controller.MysteryController;
import com.norvonex.statistics.controller.NiuNiuController;
import com.norvonex.statistics.controller.ReportController;
import com.norvonex.statistics.controller.RouletteController;
import com.norvonex.statistics.controller.SessionController;
import com.norvonex.statistics.controller.StudController;
import com.norvonex.statistics.controller.UpdateController;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.security.SimpleConfigFactory;
import com.norvonex.statistics.security.SimpleTemplateEngine;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.FileBasedConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.pac4j.core.config.Config;
import org.pac4j.sparkjava.CallbackRoute;
import org.pac4j.sparkjava.LogoutRoute;
import org.pac4j.sparkjava.SecurityFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sql2o.Connection;
import org.sql2o.Query;
import org.sql2o.Sql2o;

import spark.Spark;

public class Application {
  /**
   * Receives the messages of the database setup statements whose errors are swallowed, so a failed
   * CREATE shows up only as an info line.
   */
  private static final Logger log = LoggerFactory.getLogger(Application.class);
  /**
   * One engine instance serves both the security configuration and every page lambda below.
   */
  private static final SimpleTemplateEngine templateEngine = new SimpleTemplateEngine();
  /**
   * Passed unchanged to SimpleConfigFactory.build; it has no other use in this class.
   */
  private static final String PAYMENT_DATE = "01/01/2050";

  /**
   * getVersion looks for this name in the working directory first and only then inside the
   * packaged jar under POM_RESOURCE_PATH.
   */
  private static final String POM_FILENAME = "pom.xml";
  private static final String POM_RESOURCE_PATH = "/META-INF/maven/com.norvonex/statistics/";

  public static void main(String[] args) throws IOException {
    System.setProperty("java.library.path", ".");

    // The cast to the logback logger is needed because the slf4j interface has no setLevel; the
    // version and Java lines are written before the level is forced to INFO.
    ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory
        .getLogger(Logger.ROOT_LOGGER_NAME);
    root.info("STARTING VERSION " + getVersion());
    root.info("JAVA VERSION:" + System.getProperty("java.runtime.version"));
    root.setLevel(Level.INFO);

    final Parameters params = new Parameters();
    // The file is named without a directory, so the builder resolves it by its own location lookup
    // rather than from a fixed path.
    final FileBasedConfigurationBuilder<FileBasedConfiguration> builder = new FileBasedConfigurationBuilder<FileBasedConfiguration>(
        PropertiesConfiguration.class)
            .configure(params.properties().setFileName("statistics.properties"));
    String host;
    String database;
    String user;
    String pass;
    String user1;
    String pass1;
    try {
      final Configuration config = builder.getConfiguration();
      // Each key has its own default for when the file loads but lacks that key; the catch block
      // repeats the same six defaults for when the file cannot be loaded at all, so both sets must
      // be kept equal.
      host = config.getString("host", "127.0.0.1");
      database = config.getString("database", "database");
      user = config.getString("user", "user");
      pass = config.getString("pass", "password");
      user1 = config.getString("user1", "user1");
      pass1 = config.getString("pass1", "password1");
      root.info("SQL Server configuration successfully loaded");
    } catch (final ConfigurationException cex) {
      root.warn("Error loading SQL Server configuration, default configuration will be used.");
      host = "127.0.0.1";
      database = "database";
      user = "user";
      pass = "password";
      user1 = "user1";
      pass1 = "password1";
    }

    // Both credential pairs go into the security configuration, and user/pass are also the
    // database login used for the pool below.
    final Config config = new SimpleConfigFactory(templateEngine).build(user, pass, user1, pass1,
        PAYMENT_DATE);
    final CallbackRoute callback = new CallbackRoute(config, null, true);
    // Logging out destroys the server session and sends the browser to /login.
    final LogoutRoute localLogout = new LogoutRoute(config, "/login");
    localLogout.setDestroySession(true);

    // The port is fixed here and not read from statistics.properties.
    Spark.port(4567);

    // Static assets are served from the classpath folder /public, not from the file system.
    Spark.staticFiles.location("/public");

    // Connects to the built-in postgres database on the configured host and port 5432 with fixed
    // postgres credentials, only to create the application user and database.
    final Sql2o metaSql2o = new Sql2o("jdbc:postgresql://" + host + ":5432/postgres", "postgres",
        "postgres");
    try (Connection connection = metaSql2o.open()) {
      // Autocommit is required because PostgreSQL refuses to run CREATE DATABASE inside a
      // transaction block.
      connection.getJdbcConnection().setAutoCommit(true);
      // Single quotes in the password are doubled so the literal stays intact
      String sql = "CREATE USER " + user + " WITH ENCRYPTED PASSWORD '" + pass.replace("'", "''")
          + "';";
      // If the user already exists, for example on every restart after the first, the error is
      // logged at info and startup continues.
      Query query = connection.createQuery(sql);
      try {
        query.executeUpdate();
      } catch (final Throwable t) {
        log.info(t.getLocalizedMessage());
      }

      // The names are joined into the SQL unquoted, so they must be plain PostgreSQL identifiers;
      // PostgreSQL folds them to lower case.
      sql = "CREATE DATABASE " + database + " WITH OWNER = " + user + ";";
      query = connection.createQuery(sql);
      // An existing database makes this fail the same harmless way as the user creation above.
      try {
        query.executeUpdate();
        connection.close();
      } catch (final Throwable t) {
        log.info(t.getLocalizedMessage());
      }
    } catch (final Throwable t) {
      log.info(t.getLocalizedMessage());
    }

    // The pool uses the application credentials, not the postgres ones; with 25 at most and 20
    // kept idle, up to 20 open connections stay ready between bursts.
    final HikariConfig hikariConfig = new HikariConfig();
    hikariConfig.setJdbcUrl("jdbc:postgresql://" + host + ":5432/" + database);
    hikariConfig.setUsername(user);
    hikariConfig.setPassword(pass);
    hikariConfig.setMaximumPoolSize(25);
    hikariConfig.setMinimumIdle(20);
    final HikariDataSource hikariDataSource = new HikariDataSource(hikariConfig);

    final Sql2o sql2o = new Sql2o(hikariDataSource);
    final DAO dao = new DAO(sql2o);

    // Tables are created before any route is registered, so no handler can run against a schema
    // that does not exist yet.
    dao.initDatabaseTables();

    // Each controller gets the same DAO and so shares the one connection pool.
    final DealerController dealerController = new DealerController(dao);
    final ChipSetController chipSetController = new ChipSetController(dao);
    final CashClosingController cashClosingController = new CashClosingController(dao);
    final RouletteController rouletteController = new RouletteController(dao);
    final BancaFrancesaController bancaFrancesaController = new BancaFrancesaController(dao);
    final BlackJackController blackJackController = new BlackJackController(dao);
    final StudController studController = new StudController(dao);
    final NiuNiuController niuNiuController = new NiuNiuController(dao);
    final ReportController reportController = new ReportController(dao);
    final SessionController sessionController = new SessionController(dao);
    // Built without the DAO, unlike every other controller here.
    final UpdateController updateController = new UpdateController();
    final MysteryController mysteryController = new MysteryController(dao);

    // The endpoint where pac4j completes the login started by the security filter.
    Spark.post("/callback", callback);

    // Only paths under /pages/ pass through this filter, and it authenticates them with the client
    // named FormClient from the configuration built above.
    Spark.before("/pages/*", new SecurityFilter(config, "FormClient"));

    // pages
    Spark.get("/login", (rq, rs) -> templateEngine.render("/html/login.html"));
    Spark.get("/logout", localLogout);

    // The root path leads to the timeline page, which sits under the filtered /pages/ tree.
    Spark.redirect.get("/", "/pages/timeline");
    Spark.get("/pages/timeline", (q, a) -> templateEngine.render("/html/timeline.html"));
    Spark.get("/pages/stat/bancafrancesa",
        (q, a) -> templateEngine.render("/html/bancafrancesa.html"));
    Spark.get("/pages/stat/roulette", (q, a) -> templateEngine.render("/html/roulette.html"));
    Spark.get("/pages/stat/bj", (q, a) -> templateEngine.render("/html/bj.html"));
    Spark.get("/pages/stat/stud", (q, a) -> templateEngine.render("/html/stud.html"));
    Spark.get("/pages/stat/niuniu", (q, a) -> templateEngine.render("/html/niuniu.html"));

    Spark.get("/pages/report/media", (q, a) -> templateEngine.render("/html/dealermedias.html"));
    Spark.get("/pages/report/cashclosing", (q, a) -> templateEngine.render("/html/cashclosing.html"));
    Spark.get("/pages/report/roulette/series",
        (q, a) -> templateEngine.render("/html/rouletteseries.html"));
    Spark.get("/pages/report/bancafrancesa/daily",
        (q, a) -> templateEngine.render("/html/dicedailyperiod.html"));
    Spark.get("/pages/report/bancafrancesa/monthly",
        (q, a) -> templateEngine.render("/html/dicemonthlyperiod.html"));
    Spark.get("/pages/report/bancafrancesa/series",
        (q, a) -> templateEngine.render("/html/diceseries.html"));
    Spark.get("/pages/report/bj/series", (q, a) -> templateEngine.render("/html/bjseries.html"));

    Spark.get("/pages/settings/dealers", (q, a) -> templateEngine.render("/html/dealers.html"));
    Spark.get("/pages/settings/displays", (q, a) -> templateEngine.render("/html/displays.html"));
    Spark.get("/pages/settings/chipset", (q, a) -> templateEngine.render("/html/chipset.html"));
    Spark.get("/pages/settings/jackpots", (q, a) -> templateEngine.render("/html/jackpots.html"));
    Spark.get("/pages/settings/niuniujackpots",
        (q, a) -> templateEngine.render("/html/niuniujackpots.html"));

    // Call controller actions
    Spark.post("/api/login", sessionController.serveLogin);
    Spark.post("/api/logout", sessionController.serveLogout);

    Spark.get("/api/session", sessionController.serveSessionList);
    Spark.get("/api/session/results", sessionController.serveSessionResultsList);

    // The same path is told apart by HTTP method: GET lists, POST creates and PUT updates dealers.
    Spark.get("/api/dealer", dealerController.serveDealerList);
    Spark.post("/api/dealer", dealerController.serveDealerCreate);
    Spark.put("/api/dealer", dealerController.serveDealerUpdate);

    Spark.get("/api/chipset", chipSetController.serveChipSetList);
    Spark.post("/api/chipset", chipSetController.serveChipSetCreate);
    Spark.put("/api/chipset", chipSetController.serveChipSetUpdate);
    // The _list and _by_id paths are separate GET routes next to the plain /api/chipset list.
    Spark.get("/api/chipset_list", chipSetController.serveCompleteChipSetList);
    Spark.get("/api/chipset_by_id", chipSetController.serveChipSetById);

    // The plain /api/jackpots path belongs to the stud controller, while niuniu jackpots have
    // their own path just below.
    Spark.get("/api/jackpots", studController.serveJackpots);
    Spark.put("/api/jackpots", studController.serveJackpotsUpdate);

    Spark.get("/api/niuniujackpots", niuNiuController.serveJackpots);
    Spark.put("/api/niuniujackpots", niuNiuController.serveJackpotsUpdate);

    Spark.get("/api/cash_closing", cashClosingController.serveCashClosingReport);
    Spark.post("/api/cash_closing", cashClosingController.serveCashClosingCreate);

    // These GET routes list recorded game events; the POST routes on the same paths further down
    // create them.
    Spark.get("/api/spin", rouletteController.serveSpinList);
    Spark.get("/api/dice", bancaFrancesaController.serveDiceList);
    Spark.get("/api/bjdeal", blackJackController.serveDealList);
    Spark.get("/api/studchanges", studController.serveChangesList);
    Spark.get("/api/studtotal", studController.serveTotalList);
    // The CSV download paths mirror the JSON report paths with a /csv suffix.
    Spark.get("/api/report/stud/history/csv", studController.serveJackpotHistoryReportDownload);
    Spark.get("/api/niuniuchanges", niuNiuController.serveChangesList);
    Spark.get("/api/niuniutotal", niuNiuController.serveTotalList);
    Spark.get("/api/report/niuniu/history/csv", niuNiuController.serveJackpotHistoryReportDownload);

    Spark.get("/api/dicestat", bancaFrancesaController.serveDiceStat);
    Spark.get("/api/spinstat", rouletteController.serveSpinStat);
    Spark.get("/api/bjdealstat", blackJackController.serveDealStat);

    Spark.get("/api/studdealstat", studController.serveDealStat);
    Spark.get("/api/niuniudealstat", niuNiuController.serveDealStat);

    // The report controller serves each report both as data here and as a download in the block
    // below.
    Spark.get("/api/report/dealermedia", reportController.serveDealerMediaReport);
    Spark.get("/api/report/rouletteseries", reportController.serveRouletteSeriesReport);
    Spark.get("/api/report/diceseries", reportController.serveDiceSeriesReport);
    Spark.get("/api/report/dicedailyperiod", reportController.serveDiceDailyPeriodReport);
    Spark.get("/api/report/dicemonthlyperiod", reportController.serveDiceMonthlyPeriodReport);

    Spark.get("/api/report/dealermedia/csv", reportController.serveDealerMediaReportDownload);
    Spark.get("/api/report/rouletteseries/csv", reportController.serveRouletteSeriesReportDownload);
    Spark.get("/api/report/diceseries/csv", reportController.serveDiceSeriesReportDownload);
    Spark.get("/api/report/dicedailyperiod/csv",
        reportController.serveDiceDailyPeriodReportDownload);
    Spark.get("/api/report/dicemonthlyperiod/csv",
        reportController.serveDiceMonthlyPeriodReportDownload);

    Spark.get("/api/report/bj/series", reportController.serveBJSeriesReport);
    Spark.get("/api/report/bj/series/csv", reportController.serveBJSeriesReportDownload);

    // The cash closing report is downloaded as an xlsx file rather than as CSV like the others.
    Spark.get("/api/report/cashclosing/xlsx", reportController.serveCashClosingReportDownload);

    Spark.get("/api/tables", sessionController.serveTableList);
    Spark.get("/api/wheels", sessionController.serveWheelList);
    Spark.get("/api/ips", sessionController.serveIPList);

    // Record-creation endpoints for each game; stud and niuniu also take payouts and updates on
    // separate paths.
    Spark.post("/api/spin", rouletteController.serveSpinCreate);
    Spark.post("/api/dice", bancaFrancesaController.serveDiceCreate);
    Spark.post("/api/bjdeal", blackJackController.serveDealCreate);
    Spark.post("/api/studdeal", studController.serveDealCreate);
    Spark.post("/api/studpayout", studController.servePayoutCreate);
    Spark.post("/api/studupdate", studController.serveUpdate);
    Spark.post("/api/niuniudeal", niuNiuController.serveDealCreate);
    Spark.post("/api/niuniupayout", niuNiuController.servePayoutCreate);
    Spark.post("/api/niuniuupdate", niuNiuController.serveUpdate);

    Spark.get("/api/dealer_list", dealerController.serveCompleteDealerList);

    // This path is under neither /api nor /pages and is handled by the controller built without
    // the DAO.
    Spark.get("/update/bj", updateController.serveBJUpdate);

    Spark.post("/api/mysteryupdate", mysteryController.serveMysteryUpdate);

    // The mystery bet lifecycle uses three separate POST paths: bet, confirm and reset.
    Spark.post("/api/mysterybet", mysteryController.serveMysteryBet);
    Spark.post("/api/mysterybetconfirm", mysteryController.serveMysteryConfirm);
    Spark.post("/api/mysterybetreset", mysteryController.serveMysteryReset);
    Spark.get("/api/mystery", mysteryController.serveMysterySettings);
    Spark.put("/api/mystery", mysteryController.serveMysterySettingsUpdate);

    Spark.get("/api/mysterytablestat", mysteryController.serveMysteryTableStat);
    Spark.get("/api/mysterychangesstat", mysteryController.serveMysteryChangesStat);

    // The mystery pages are registered after the API routes; their distinct paths mean this order
    // does not change which handler answers.
    Spark.get("/pages/stat/mystery", (q, a) -> templateEngine.render("/html/mysterystat.html"));
    Spark.get("/pages/settings/mystery", (q, a) -> templateEngine.render("/html/mystery.html"));
  }

  /**
   * Parses the pom.xml in the working directory when one exists, otherwise the copy packaged under
   * POM_RESOURCE_PATH; I/O and XML errors are printed and leave model null.
   */
  private static String getVersion() {
    final MavenXpp3Reader reader = new MavenXpp3Reader();
    Model model = null;
    try {
      if (new File(POM_FILENAME).exists()) {
        try (FileReader pomReader = new FileReader(POM_FILENAME)) {
          model = reader.read(pomReader);
        }
      } else {
        model = reader.read(new InputStreamReader(
            Application.class.getResourceAsStream(POM_RESOURCE_PATH + POM_FILENAME)));
      }
    } catch (IOException | XmlPullParserException e) {
      e.printStackTrace();
    }
    // An empty string comes back when no pom could be parsed, so the startup line then shows no
    // version.
    return model != null ? model.getVersion() : "";
  }
}
