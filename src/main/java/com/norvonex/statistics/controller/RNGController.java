/*
 * Fills the database through the DAO with generated test data: dealers, then working sessions
 * holding either wheel spins or dice results. Each generator walks a single clock forward from a
 * fixed start, so its sessions follow one another without overlap and each event falls between its
 * session's login and logout. generateBFData looks dealers up in the same PIN range that
 * generateRandomData creates, so those dealers must already exist.
 */
package com.norvonex.statistics.controller;

import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.model.Dealer;
import com.norvonex.statistics.model.Dice;
import com.norvonex.statistics.model.Session;
import com.norvonex.statistics.model.Spin;
import com.norvonex.statistics.util.RandomGenerator;

import java.sql.Timestamp;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class RNGController {

    DAO dao;

    public RNGController(DAO dao) {
        this.dao = dao;
    }

    /**
     * Generates random dealers, sessions and spins
     */
    public void generateRandomData() {

        // generate 100 dealers with pin 100'000' - 100'099'
        for (int i = 0; i < 100; i++) {
            Dealer dealer = RandomGenerator.getRandomDealer();
            // PINs run consecutively from 100000 to 100099, so sessions below can pick a dealer by
            // drawing an offset.
            dealer.setPin(String.valueOf(100_000 + i));
            dao.createDealer(dealer);
        }

        // 01.01.2019
        DateTime time = DateTime.parse("01.01.2019 00:00", DateTimeFormat.forPattern("dd.MM.yyyy HH:mm"));
        time = time.plusMinutes(10 + (int) (Math.random() * 10)); // 10-19 minutes

        for (int i = 0; i < 1_000; i++) {

            // (int) (Math.random() * 100) gives 0 to 99, matching the 100 PINs created above.
            Dealer dealer = dao.getDealerByPIN(String.valueOf(100_000 + (int) (Math.random() * 100)));
            String ip = RandomGenerator.getRandomIP();
            // Wheel numbers are 0 to 4, stored as strings.
            String wheel = String.valueOf((int) (Math.random() * 5)); // one of 5 wheels
            String table = RandomGenerator.getRandomTable("R"); // regular

            Session session = new Session();
            session.setType("r");
            session.setDealer(dealer);
            session.setLoginAt(new Timestamp(time.getMillis()));
            session.setIp(ip);
            session.setTable(table);

            // The id from openSession is set on the session before any spin references it, so each
            // spin is stored against this session.
            Long workingPeriodId = dao.openSession(session);

            session.setId(workingPeriodId);

            // The spin count is drawn once at loop start and ranges from 0 to 99, so a session can
            // have no spins.
            for (int j = 0, spins = (int) (Math.random() * 100); j < spins; j++) { // up to 100 spins per session

                Spin spin = RandomGenerator.getRandomSpin();

                spin.setSession(session);
                spin.setWheel(wheel);

                time = time.plusMinutes(1 + (int) (Math.random() * 10)); // 1-10 minutes
                spin.setCreatedAt(new Timestamp(time.getMillis()));

                dao.createSpin(spin);
            }

            // Logout comes 1 or 2 minutes after the last spin, and the next session logs in at
            // that same time.
            time = time.plusMinutes(1 + (int) (Math.random() * 2));
            session.setLogoutAt(new Timestamp(time.getMillis()));

            dao.closeSession(session);
        }


    }

    /**
     * Generates random sessions and dice results
     */
    public void generateBFData() {

        // 01.01.2019
        DateTime time = DateTime.parse("01.01.2019 00:00", DateTimeFormat.forPattern("dd.MM.yyyy HH:mm"));
        time = time.plusMinutes(10 + (int) (Math.random() * 10)); // 10-19 minutes

        for (int i = 0; i < 1_000; i++) {

            // Works only if dealers with PINs 100000 to 100099 exist, as generateRandomData
            // creates them.
            Dealer dealer = dao.getDealerByPIN(String.valueOf(100_000 + (int) (Math.random() * 100)));
            String ip = RandomGenerator.getRandomIP();
            String terno = RandomGenerator.getRandomTerno();
            String table = RandomGenerator.getRandomTable("BF");

            Session session = new Session();
            session.setType("bf");
            session.setDealer(dealer);
            session.setLoginAt(new Timestamp(time.getMillis()));
            session.setIp(ip);
            session.setTable(table);

            Long workingPeriodId = dao.openSession(session);

            session.setId(workingPeriodId);

            // The result count is drawn once and ranges from 0 to 99, so a session can have no
            // dice results.
            for (int j = 0, results = (int) (Math.random() * 100); j < results; j++) { // up to 100 dice results

                Dice dice = RandomGenerator.getRandomDiceResult();

                dice.setSession(session);
                dice.setTerno(terno);

                // Results come 1 to 4 minutes apart, so a session's dice events span at most about
                // 400 minutes.
                time = time.plusMinutes(1 + (int) (Math.random() * 4)); // 1-4 minutes
                dice.setCreatedAt(new Timestamp(time.getMillis()));

                dao.createDice(dice);
            }

            time = time.plusMinutes(1 + (int) (Math.random() * 2));
            session.setLogoutAt(new Timestamp(time.getMillis()));

            dao.closeSession(session);
        }
    }
}
