/*
 * Produces random sample dealers, IP addresses, table names, ternos, spins and dice results using
 * ThreadLocalRandom, so each thread draws from its own generator. The returned Spin and Dice carry
 * only a result; their session, time and other fields stay null.
 */
package com.norvonex.statistics.util;

import com.norvonex.statistics.model.Dealer;
import com.norvonex.statistics.model.Dice;
import com.norvonex.statistics.model.Spin;

import java.util.concurrent.ThreadLocalRandom;

public class RandomGenerator {

    private static final String[] FIRST_NAMES = { "Ana", "Bruno", "Carla", "Diogo", "Eva", "Filipe", "Gloria", "Hugo", "Ines", "Joao" };
    private static final String[] LAST_NAMES = { "Almeida", "Barros", "Costa", "Dias", "Esteves", "Ferreira", "Gomes", "Henriques", "Lopes", "Moreira" };
    private static final String[] TERNOS = { "T1", "T2", "T3" };
    private static final String[] DICE_RESULTS = { "P", "A", "G" };

    /**
     * Uniform pick; an empty array would make nextInt throw.
     */
    private static <T> T pick(T[] values) {
        return values[ThreadLocalRandom.current().nextInt(values.length)];
    }

    public static Dealer getRandomDealer() {
        Dealer dealer = new Dealer();
        dealer.setFirstName(pick(FIRST_NAMES));
        dealer.setLastName(pick(LAST_NAMES));
        dealer.setIsAdmin(false);
        return dealer;
    }

    public static String getRandomIP() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Third octet spans 0 to 255 and the last 1 to 254, e.g. draws of 7 and 0 give 10.0.7.1.
        return "10.0." + random.nextInt(256) + "." + (1 + random.nextInt(254));
    }

    // prefix plus a number from 01 to 10, e.g. R-03
    public static String getRandomTable(String prefix) {
        return String.format("%s-%02d", prefix, 1 + ThreadLocalRandom.current().nextInt(10));
    }

    public static String getRandomTerno() {
        return pick(TERNOS);
    }

    public static Spin getRandomSpin() {
        Spin spin = new Spin();
        // nextInt(37) yields 0 to 36 inclusive.
        spin.setResult(ThreadLocalRandom.current().nextInt(37));
        return spin;
    }

    public static Dice getRandomDiceResult() {
        Dice dice = new Dice();
        dice.setResult(pick(DICE_RESULTS));
        return dice;
    }
}
