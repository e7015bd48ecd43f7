/*
 * Holds the application's fixed request paths as string constants in two nested holders: Api for
 * endpoint paths and Pages for page paths. Nothing here is computed or changed at run time. Each
 * field is a compile-time String and each getter returns its field unchanged, so reading the field
 * or calling its getter gives the same value. Related paths are kept in step only by hand: a CSV
 * report path repeats its base report path with "/csv" appended, so editing one string does not
 * update its sibling.
 */
package com.norvonex.statistics.util;

/**
 * Has no fields or methods of its own; all values are in the static nested classes below, so
 * callers write Path.Api.X or Path.Pages.X and never need an instance.
 */
public class Path {
    /**
     * Every value here begins with "/api/" except DOWNLOAD_UPDATE_BJ, which sits under "/update/".
     * All values are paths with no host or scheme, so a caller must add any origin itself.
     */
    public static class Api {
        public static final String DEALER = "/api/dealer";
        public static final String DEALER_LIST = "/api/dealer_list";
        public static final String SPIN = "/api/spin";
        public static final String DICE = "/api/dice";
        public static final String BJ_DEAL = "/api/bjdeal";
        public static final String CHIPSET = "/api/chipset";
        public static final String CHIPSET_LIST = "/api/chipset_list";
        public static final String CHIPSET_BY_ID = "/api/chipset_by_id";
        /**
         * Under "/api/" with an underscore, while the matching spreadsheet report below lives
         * under "/api/report/cashclosing/xlsx"; the two strings share no common prefix beyond
         * "/api/".
         */
        public static final String CASH_CLOSING = "/api/cash_closing";
        public static final String JACKPOTS = "/api/jackpots";
        public static final String NIU_NIU_JACKPOTS = "/api/niuniujackpots";

        /**
         * The STUD and NIU_NIU groups follow the same deal, payout and update shape, differing
         * only in the game segment of the path; a third game added here would need its own three
         * strings.
         */
        public static final String STUD_DEAL = "/api/studdeal";
        public static final String STUD_PAYOUT = "/api/studpayout";
        public static final String STUD_UPDATE = "/api/studupdate";
        public static final String NIU_NIU_DEAL = "/api/niuniudeal";
        public static final String NIU_NIU_PAYOUT = "/api/niuniupayout";
        public static final String NIU_NIU_UPDATE = "/api/niuniuupdate";

        /**
         * The *_STAT, *_CHANGES and *_TOTAL paths are flat names under "/api/", while the two
         * *_HISTORY paths below nest under "/api/report/.../history/csv".
         */
        public static final String DICE_STAT = "/api/dicestat";
        public static final String SPIN_STAT = "/api/spinstat";
        public static final String BJ_DEAL_STAT = "/api/bjdealstat";
        public static final String STUD_DEAL_STAT = "/api/studdealstat";
        public static final String STUD_CHANGES = "/api/studchanges";
        public static final String STUD_TOTAL = "/api/studtotal";
        public static final String STUD_HISTORY = "/api/report/stud/history/csv";
        public static final String NIU_NIU_DEAL_STAT = "/api/niuniudealstat";
        public static final String NIU_NIU_CHANGES = "/api/niuniuchanges";
        public static final String NIU_NIU_TOTAL = "/api/niuniutotal";
        public static final String NIU_NIU_HISTORY = "/api/report/niuniu/history/csv";
        /**
         * Each report path from here to REPORT_BJ_SERIES has a *_CSV twin further down whose value
         * is the same string plus "/csv", for example "/api/report/diceseries" and
         * "/api/report/diceseries/csv". Renaming a base path means changing its twin as well.
         */
        public static final String REPORT_DEALER_MEDIA = "/api/report/dealermedia";
        public static final String REPORT_ROULETTE_SERIES = "/api/report/rouletteseries";
        public static final String REPORT_DICE_SERIES = "/api/report/diceseries";
        public static final String REPORT_DICE_DAILY_PERIOD = "/api/report/dicedailyperiod";
        public static final String REPORT_DICE_MONTHLY_PERIOD = "/api/report/dicemonthlyperiod";
        /**
         * Uses path segments ("bj/series") where the other report paths use one joined word; its
         * page counterpart Pages.REPORT_SERIES_BJ ends in the same "/report/bj/series" tail under
         * "/pages".
         */
        public static final String REPORT_BJ_SERIES = "/api/report/bj/series";
        public static final String REPORT_DEALER_MEDIA_CSV = "/api/report/dealermedia/csv";
        public static final String REPORT_ROULETTE_SERIES_CSV = "/api/report/rouletteseries/csv";
        public static final String REPORT_DICE_SERIES_CSV = "/api/report/diceseries/csv";
        public static final String REPORT_DICE_DAILY_PERIOD_CSV = "/api/report/dicedailyperiod/csv";
        public static final String REPORT_DICE_MONTHLY_PERIOD_CSV = "/api/report/dicemonthlyperiod/csv";
        public static final String REPORT_BJ_SERIES_CSV = "/api/report/bj/series/csv";
        public static final String REPORT_CASH_CLOSING_XLSX = "/api/report/cashclosing/xlsx";
        public static final String TABLES = "/api/tables";
        public static final String WHEELS = "/api/wheels";
        public static final String IPS = "/api/ips";
        public static final String SESSION = "/api/session";
        /**
         * Nested one segment below SESSION, so the SESSION string is a path prefix of this one.
         */
        public static final String SESSION_RESULTS = "/api/session/results";
        public static final String LOGIN = "/api/login";
        public static final String LOGOUT = "/api/logout";
        /**
         * The only Api value outside the "/api/" root.
         */
        public static final String DOWNLOAD_UPDATE_BJ = "/update/bj";
        /**
         * Despite the _URL suffix these values are relative paths like the rest, not full URLs. As
         * plain strings, MYSTERY_SETTINGS ("/api/mystery") is a prefix of every other MYSTERY path
         * here even though it is not a separate path segment of them, so a plain startsWith test
         * cannot tell them apart.
         */
        public static final String MYSTERY_UPDATE_URL = "/api/mysteryupdate";
        public static final String MYSTERY_BET_URL = "/api/mysterybet";
        public static final String MYSTERY_BET_CONFIRM_URL = "/api/mysterybetconfirm";
        public static final String MYSTERY_BET_RESET_URL = "/api/mysterybetreset";
        public static final String MYSTERY_SETTINGS = "/api/mystery";
        public static final String MYSTERY_TABLE_STAT = "/api/mysterytablestat";
        public static final String MYSTERY_CHANGES_STAT = "/api/mysterychangesstat";

        /**
         * Every getter from here to the end of Api is a one-line static accessor returning the
         * field of the same name; none adds logic, formatting or a host.
         */
        public static String getDEALER() {
            return DEALER;
        }

        public static String getDEALER_LIST() {
            return DEALER_LIST;
        }

        public static String getSPIN() {
            return SPIN;
        }

        public static String getDICE() {
            return DICE;
        }

        public static String getBJ_DEAL() {
            return BJ_DEAL;
        }

        public static String getCHIPSET() {
            return CHIPSET;
        }

        public static String getCHIPSET_LIST() {
            return CHIPSET_LIST;
        }

        public static String getCHIPSET_BY_ID() {
            return CHIPSET_BY_ID;
        }

        public static String getCASH_CLOSING() {
            return CASH_CLOSING;
        }

        public static String getJACKPOTS() {
            return JACKPOTS;
        }

        public static String getNIU_NIU_JACKPOTS() {
            return NIU_NIU_JACKPOTS;
        }

        public static String getSTUD_DEAL() {
            return STUD_DEAL;
        }

        public static String getSTUD_PAYOUT() {
            return STUD_PAYOUT;
        }

        public static String getSTUD_UPDATE() {
            return STUD_UPDATE;
        }

        public static String getNIU_NIU_DEAL() {
            return NIU_NIU_DEAL;
        }

        public static String getNIU_NIU_PAYOUT() {
            return NIU_NIU_PAYOUT;
        }

        public static String getNIU_NIU_UPDATE() {
            return NIU_NIU_UPDATE;
        }

        public static String getDICE_STAT() {
            return DICE_STAT;
        }

        public static String getSPIN_STAT() {
            return SPIN_STAT;
        }

        public static String getBJ_DEAL_STAT() {
            return BJ_DEAL_STAT;
        }

        public static String getSTUD_DEAL_STAT() {
            return STUD_DEAL_STAT;
        }

        public static String getSTUD_CHANGES() {
            return STUD_CHANGES;
        }

        public static String getSTUD_TOTAL() {
            return STUD_TOTAL;
        }

        public static String getSTUD_HISTORY() {
            return STUD_HISTORY;
        }

        public static String getNIU_NIU_DEAL_STAT() {
            return NIU_NIU_DEAL_STAT;
        }

        public static String getNIU_NIU_CHANGES() {
            return NIU_NIU_CHANGES;
        }

        public static String getNIU_NIU_TOTAL() {
            return NIU_NIU_TOTAL;
        }

        public static String getNIU_NIU_HISTORY() {
            return NIU_NIU_HISTORY;
        }

        public static String getREPORT_DEALER_MEDIA() {
            return REPORT_DEALER_MEDIA;
        }

        public static String getREPORT_ROULETTE_SERIES() {
            return REPORT_ROULETTE_SERIES;
        }

        public static String getREPORT_DICE_SERIES() {
            return REPORT_DICE_SERIES;
        }

        public static String getREPORT_DICE_DAILY_PERIOD() {
            return REPORT_DICE_DAILY_PERIOD;
        }

        public static String getREPORT_DICE_MONTHLY_PERIOD() {
            return REPORT_DICE_MONTHLY_PERIOD;
        }

        public static String getREPORT_BJ_SERIES() {
            return REPORT_BJ_SERIES;
        }

        public static String getREPORT_DEALER_MEDIA_CSV() {
            return REPORT_DEALER_MEDIA_CSV;
        }

        public static String getREPORT_ROULETTE_SERIES_CSV() {
            return REPORT_ROULETTE_SERIES_CSV;
        }

        public static String getREPORT_DICE_SERIES_CSV() {
            return REPORT_DICE_SERIES_CSV;
        }

        public static String getREPORT_DICE_DAILY_PERIOD_CSV() {
            return REPORT_DICE_DAILY_PERIOD_CSV;
        }

        public static String getREPORT_DICE_MONTHLY_PERIOD_CSV() {
            return REPORT_DICE_MONTHLY_PERIOD_CSV;
        }

        public static String getREPORT_BJ_SERIES_CSV() {
            return REPORT_BJ_SERIES_CSV;
        }

        public static String getREPORT_CASH_CLOSING_XLSX() {
            return REPORT_CASH_CLOSING_XLSX;
        }

        public static String getTABLES() {
            return TABLES;
        }

        public static String getWHEELS() {
            return WHEELS;
        }

        public static String getIPS() {
            return IPS;
        }

        public static String getSESSION() {
            return SESSION;
        }

        public static String getSESSION_RESULTS() {
            return SESSION_RESULTS;
        }

        public static String getLOGIN() {
            return LOGIN;
        }

        public static String getLOGOUT() {
            return LOGOUT;
        }

        public static String getDOWNLOAD_UPDATE_BJ() {
            return DOWNLOAD_UPDATE_BJ;
        }

        public static String getMYSTERY_UPDATE_URL() {
            return MYSTERY_UPDATE_URL;
        }

        public static String getMYSTERY_BET_URL() {
            return MYSTERY_BET_URL;
        }

        public static String getMYSTERY_BET_CONFIRM_URL() {
            return MYSTERY_BET_CONFIRM_URL;
        }

        public static String getMYSTERY_BET_RESET_URL() {
            return MYSTERY_BET_RESET_URL;
        }

        public static String getMYSTERY_SETTINGS() {
            return MYSTERY_SETTINGS;
        }

        public static String getMYSTERY_TABLE_STAT() {
            return MYSTERY_TABLE_STAT;
        }

        public static String getMYSTERY_CHANGES_STAT() {
            return MYSTERY_CHANGES_STAT;
        }
    }

    /**
     * Every value here begins with "/pages/". Pages are grouped by second segment: stat, report
     * and settings, plus the single timeline page.
     */
    public static class Pages {
        public static final String TIMELINE = "/pages/timeline";
        /**
         * The stat pages share the "/pages/stat/" prefix. MYSTERY_STAT, declared at the end of
         * this class, also belongs to that prefix although it is listed after the settings pages.
         */
        public static final String STAT_BF = "/pages/stat/bancafrancesa";
        public static final String STAT_R = "/pages/stat/roulette";
        public static final String STAT_BJ = "/pages/stat/bj";
        public static final String STAT_STUD = "/pages/stat/stud";
        public static final String STAT_NIU_NIU = "/pages/stat/niuniu";
        public static final String REPORT_MEDIA = "/pages/report/media";
        public static final String REPORT_CASH_CLOSING = "/pages/report/cashclosing";
        /**
         * The report series pages nest one level deeper than the stat pages:
         * "/pages/report/<game>/<kind>". The three STAT_BF / REPORT_SERIES_BF* paths use the
         * segment "bancafrancesa", differing only in the final daily, monthly or series segment.
         */
        public static final String REPORT_SERIES_R = "/pages/report/roulette/series";
        public static final String REPORT_SERIES_BF_D = "/pages/report/bancafrancesa/daily";
        public static final String REPORT_SERIES_BF_M = "/pages/report/bancafrancesa/monthly";
        public static final String REPORT_SERIES_BF = "/pages/report/bancafrancesa/series";
        public static final String REPORT_SERIES_BJ = "/pages/report/bj/series";
        public static final String SETTINGS_DEALER = "/pages/settings/dealers";
        public static final String SETTINGS_DISPLAYS = "/pages/settings/displays";
        /**
         * The field name repeats SETTINGS, but the value has the single "/pages/settings/" prefix
         * like its neighbours.
         */
        public static final String SETTINGS_SETTINGS_CHIPSET = "/pages/settings/chipset";
        public static final String SETTINGS_JACKPOTS = "/pages/settings/jackpots";
        public static final String SETTINGS_NIU_NIU_JACKPOTS = "/pages/settings/niuniujackpots";
        public static final String SETTINGS_MYSTERY = "/pages/settings/mystery";
        public static final String MYSTERY_STAT = "/pages/stat/mystery";

        /**
         * As in Api, each getter below returns its field unchanged.
         */
        public static String getTIMELINE() {
            return TIMELINE;
        }

        public static String getSTAT_BF() {
            return STAT_BF;
        }

        public static String getSTAT_R() {
            return STAT_R;
        }

        public static String getSTAT_BJ() {
            return STAT_BJ;
        }

        public static String getSTAT_STUD() {
            return STAT_STUD;
        }

        public static String getSTAT_NIU_NIU() {
            return STAT_NIU_NIU;
        }

        public static String getREPORT_MEDIA() {
            return REPORT_MEDIA;
        }

        public static String getREPORT_CASH_CLOSING() {
            return REPORT_CASH_CLOSING;
        }

        public static String getREPORT_SERIES_R() {
            return REPORT_SERIES_R;
        }

        public static String getREPORT_SERIES_BF_D() {
            return REPORT_SERIES_BF_D;
        }

        public static String getREPORT_SERIES_BF_M() {
            return REPORT_SERIES_BF_M;
        }

        public static String getREPORT_SERIES_BF() {
            return REPORT_SERIES_BF;
        }

        public static String getREPORT_SERIES_BJ() {
            return REPORT_SERIES_BJ;
        }

        public static String getSETTINGS_DEALER() {
            return SETTINGS_DEALER;
        }

        public static String getSETTINGS_DISPLAYS() {
            return SETTINGS_DISPLAYS;
        }

        public static String getSETTINGS_SETTINGS_CHIPSET() {
            return SETTINGS_SETTINGS_CHIPSET;
        }

        public static String getSETTINGS_JACKPOTS() {
            return SETTINGS_JACKPOTS;
        }

        public static String getSETTINGS_NIU_NIU_JACKPOTS() {
            return SETTINGS_NIU_NIU_JACKPOTS;
        }

        public static String getSETTINGS_MYSTERY() {
            return SETTINGS_MYSTERY;
        }

        public static String getMYSTERY_STAT() {
            return MYSTERY_STAT;
        }
    }
}
