/*
 * Models every roulette bet on numbers 0 to 36 as an enum constant that pairs a display label, a
 * bet group and the numbers the bet covers, and answers lookups over that catalogue. The nested
 * group enum holds each group's payout multiple and its outside flag, and constants read their
 * payout through it. The static lookups scan values() in declaration order, build a fresh list per
 * call, and therefore return straights first and even chances last. AnnouncedBets composes named
 * multi-chip bets from existing constants, with a parallel array of chip counts.
 */
package com.norvonex.statistics.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Constants are laid out group by group, and values() returns them in that order, which every
 * lookup list follows, so inserting a constant inside a run shifts where it appears in results.
 */
public enum RouletteBetType {

    /**
     * There is one STRAIGHT constant for each number from 0 to 36, holding only that number; zero
     * is named ZERO rather than STRAIGHT_0.
     */
    ZERO("Zero", RouletteBetGroup.STRAIGHT, new Integer[]{0}),
    STRAIGHT_1("Straight 1", RouletteBetGroup.STRAIGHT, new Integer[]{1}),
    STRAIGHT_2("Straight 2", RouletteBetGroup.STRAIGHT, new Integer[]{2}),
    STRAIGHT_3("Straight 3", RouletteBetGroup.STRAIGHT, new Integer[]{3}),
    STRAIGHT_4("Straight 4", RouletteBetGroup.STRAIGHT, new Integer[]{4}),
    STRAIGHT_5("Straight 5", RouletteBetGroup.STRAIGHT, new Integer[]{5}),
    STRAIGHT_6("Straight 6", RouletteBetGroup.STRAIGHT, new Integer[]{6}),
    STRAIGHT_7("Straight 7", RouletteBetGroup.STRAIGHT, new Integer[]{7}),
    STRAIGHT_8("Straight 8", RouletteBetGroup.STRAIGHT, new Integer[]{8}),
    STRAIGHT_9("Straight 9", RouletteBetGroup.STRAIGHT, new Integer[]{9}),
    STRAIGHT_10("Straight 10", RouletteBetGroup.STRAIGHT, new Integer[]{10}),
    STRAIGHT_11("Straight 11", RouletteBetGroup.STRAIGHT, new Integer[]{11}),
    STRAIGHT_12("Straight 12", RouletteBetGroup.STRAIGHT, new Integer[]{12}),
    STRAIGHT_13("Straight 13", RouletteBetGroup.STRAIGHT, new Integer[]{13}),
    STRAIGHT_14("Straight 14", RouletteBetGroup.STRAIGHT, new Integer[]{14}),
    STRAIGHT_15("Straight 15", RouletteBetGroup.STRAIGHT, new Integer[]{15}),
    STRAIGHT_16("Straight 16", RouletteBetGroup.STRAIGHT, new Integer[]{16}),
    STRAIGHT_17("Straight 17", RouletteBetGroup.STRAIGHT, new Integer[]{17}),
    STRAIGHT_18("Straight 18", RouletteBetGroup.STRAIGHT, new Integer[]{18}),
    STRAIGHT_19("Straight 19", RouletteBetGroup.STRAIGHT, new Integer[]{19}),
    STRAIGHT_20("Straight 20", RouletteBetGroup.STRAIGHT, new Integer[]{20}),
    STRAIGHT_21("Straight 21", RouletteBetGroup.STRAIGHT, new Integer[]{21}),
    STRAIGHT_22("Straight 22", RouletteBetGroup.STRAIGHT, new Integer[]{22}),
    STRAIGHT_23("Straight 23", RouletteBetGroup.STRAIGHT, new Integer[]{23}),
    STRAIGHT_24("Straight 24", RouletteBetGroup.STRAIGHT, new Integer[]{24}),
    STRAIGHT_25("Straight 25", RouletteBetGroup.STRAIGHT, new Integer[]{25}),
    STRAIGHT_26("Straight 26", RouletteBetGroup.STRAIGHT, new Integer[]{26}),
    STRAIGHT_27("Straight 27", RouletteBetGroup.STRAIGHT, new Integer[]{27}),
    STRAIGHT_28("Straight 28", RouletteBetGroup.STRAIGHT, new Integer[]{28}),
    STRAIGHT_29("Straight 29", RouletteBetGroup.STRAIGHT, new Integer[]{29}),
    STRAIGHT_30("Straight 30", RouletteBetGroup.STRAIGHT, new Integer[]{30}),
    STRAIGHT_31("Straight 31", RouletteBetGroup.STRAIGHT, new Integer[]{31}),
    STRAIGHT_32("Straight 32", RouletteBetGroup.STRAIGHT, new Integer[]{32}),
    STRAIGHT_33("Straight 33", RouletteBetGroup.STRAIGHT, new Integer[]{33}),
    STRAIGHT_34("Straight 34", RouletteBetGroup.STRAIGHT, new Integer[]{34}),
    STRAIGHT_35("Straight 35", RouletteBetGroup.STRAIGHT, new Integer[]{35}),
    STRAIGHT_36("Straight 36", RouletteBetGroup.STRAIGHT, new Integer[]{36}),

    /**
     * These splits join a number to the one three above it, its neighbour in the next row of three
     * as the streets below lay out the rows, plus the three splits from 0 to 1, 2 and 3; for
     * example, 5 pairs with 2 and with 8 here.
     */
    SPLIT_0_1("Split 0|1", RouletteBetGroup.SPLIT, new Integer[]{0, 1}),
    SPLIT_0_2("Split 0|2", RouletteBetGroup.SPLIT, new Integer[]{0, 2}),
    SPLIT_0_3("Split 0|3", RouletteBetGroup.SPLIT, new Integer[]{0, 3}),
    SPLIT_1_4("Split 1|4", RouletteBetGroup.SPLIT, new Integer[]{1, 4}),
    SPLIT_2_5("Split 2|5", RouletteBetGroup.SPLIT, new Integer[]{2, 5}),
    SPLIT_3_6("Split 3|6", RouletteBetGroup.SPLIT, new Integer[]{3, 6}),
    SPLIT_4_7("Split 4|7", RouletteBetGroup.SPLIT, new Integer[]{4, 7}),
    SPLIT_5_8("Split 5|8", RouletteBetGroup.SPLIT, new Integer[]{5, 8}),
    SPLIT_6_9("Split 6|9", RouletteBetGroup.SPLIT, new Integer[]{6, 9}),
    SPLIT_7_10("Split 7|10", RouletteBetGroup.SPLIT, new Integer[]{7, 10}),
    SPLIT_8_11("Split 8|11", RouletteBetGroup.SPLIT, new Integer[]{8, 11}),
    SPLIT_9_12("Split 9|12", RouletteBetGroup.SPLIT, new Integer[]{9, 12}),
    SPLIT_10_13("Split 10|13", RouletteBetGroup.SPLIT, new Integer[]{10, 13}),
    SPLIT_11_14("Split 11|14", RouletteBetGroup.SPLIT, new Integer[]{11, 14}),
    SPLIT_12_15("Split 12|15", RouletteBetGroup.SPLIT, new Integer[]{12, 15}),
    SPLIT_13_16("Split 13|16", RouletteBetGroup.SPLIT, new Integer[]{13, 16}),
    SPLIT_14_17("Split 14|17", RouletteBetGroup.SPLIT, new Integer[]{14, 17}),
    SPLIT_15_18("Split 15|18", RouletteBetGroup.SPLIT, new Integer[]{15, 18}),
    SPLIT_16_19("Split 16|19", RouletteBetGroup.SPLIT, new Integer[]{16, 19}),
    SPLIT_17_20("Split 17|20", RouletteBetGroup.SPLIT, new Integer[]{17, 20}),
    SPLIT_18_21("Split 18|21", RouletteBetGroup.SPLIT, new Integer[]{18, 21}),
    SPLIT_19_22("Split 19|22", RouletteBetGroup.SPLIT, new Integer[]{19, 22}),
    SPLIT_20_23("Split 20|23", RouletteBetGroup.SPLIT, new Integer[]{20, 23}),
    SPLIT_21_24("Split 21|24", RouletteBetGroup.SPLIT, new Integer[]{21, 24}),
    SPLIT_22_25("Split 22|25", RouletteBetGroup.SPLIT, new Integer[]{22, 25}),
    SPLIT_23_26("Split 23|26", RouletteBetGroup.SPLIT, new Integer[]{23, 26}),
    SPLIT_24_27("Split 24|27", RouletteBetGroup.SPLIT, new Integer[]{24, 27}),
    SPLIT_25_28("Split 25|28", RouletteBetGroup.SPLIT, new Integer[]{25, 28}),
    SPLIT_26_29("Split 26|29", RouletteBetGroup.SPLIT, new Integer[]{26, 29}),
    SPLIT_27_30("Split 27|30", RouletteBetGroup.SPLIT, new Integer[]{27, 30}),
    SPLIT_28_31("Split 28|31", RouletteBetGroup.SPLIT, new Integer[]{28, 31}),
    SPLIT_29_32("Split 29|32", RouletteBetGroup.SPLIT, new Integer[]{29, 32}),
    SPLIT_30_33("Split 30|33", RouletteBetGroup.SPLIT, new Integer[]{30, 33}),
    SPLIT_31_34("Split 31|34", RouletteBetGroup.SPLIT, new Integer[]{31, 34}),
    SPLIT_32_35("Split 32|35", RouletteBetGroup.SPLIT, new Integer[]{32, 35}),
    SPLIT_33_36("Split 33|36", RouletteBetGroup.SPLIT, new Integer[]{33, 36}),

    /**
     * These splits stay inside one row of three, pairing n with n+1 for the first two numbers of
     * each row; there is no 3|4 or 6|7 split because those numbers sit in different rows.
     */
    SPLIT_1_2("Split 1|2", RouletteBetGroup.SPLIT, new Integer[]{1, 2}),
    SPLIT_2_3("Split 2|3", RouletteBetGroup.SPLIT, new Integer[]{2, 3}),
    SPLIT_4_5("Split 4|5", RouletteBetGroup.SPLIT, new Integer[]{4, 5}),
    SPLIT_5_6("Split 5|6", RouletteBetGroup.SPLIT, new Integer[]{5, 6}),
    SPLIT_7_8("Split 7|8", RouletteBetGroup.SPLIT, new Integer[]{7, 8}),
    SPLIT_8_9("Split 8|9", RouletteBetGroup.SPLIT, new Integer[]{8, 9}),
    SPLIT_10_11("Split 10|11", RouletteBetGroup.SPLIT, new Integer[]{10, 11}),
    SPLIT_11_12("Split 11|12", RouletteBetGroup.SPLIT, new Integer[]{11, 12}),
    SPLIT_13_14("Split 13|14", RouletteBetGroup.SPLIT, new Integer[]{13, 14}),
    SPLIT_14_15("Split 14|15", RouletteBetGroup.SPLIT, new Integer[]{14, 15}),
    SPLIT_16_17("Split 16|17", RouletteBetGroup.SPLIT, new Integer[]{16, 17}),
    SPLIT_17_18("Split 17|18", RouletteBetGroup.SPLIT, new Integer[]{17, 18}),
    SPLIT_19_20("Split 19|20", RouletteBetGroup.SPLIT, new Integer[]{19, 20}),
    SPLIT_20_21("Split 20|21", RouletteBetGroup.SPLIT, new Integer[]{20, 21}),
    SPLIT_22_23("Split 22|23", RouletteBetGroup.SPLIT, new Integer[]{22, 23}),
    SPLIT_23_24("Split 23|24", RouletteBetGroup.SPLIT, new Integer[]{23, 24}),
    SPLIT_25_26("Split 25|26", RouletteBetGroup.SPLIT, new Integer[]{25, 26}),
    SPLIT_26_27("Split 26|27", RouletteBetGroup.SPLIT, new Integer[]{26, 27}),
    SPLIT_28_29("Split 28|29", RouletteBetGroup.SPLIT, new Integer[]{28, 29}),
    SPLIT_29_30("Split 29|30", RouletteBetGroup.SPLIT, new Integer[]{29, 30}),
    SPLIT_31_32("Split 31|32", RouletteBetGroup.SPLIT, new Integer[]{31, 32}),
    SPLIT_32_33("Split 32|33", RouletteBetGroup.SPLIT, new Integer[]{32, 33}),
    SPLIT_34_35("Split 34|35", RouletteBetGroup.SPLIT, new Integer[]{34, 35}),
    SPLIT_35_36("Split 35|36", RouletteBetGroup.SPLIT, new Integer[]{35, 36}),

    /**
     * Each row of three starts at 3k+1, and two extra three-number bets include 0; the number 2
     * appears in both of the zero streets.
     */
    STREET_0_1_2("Street 0|1|2", RouletteBetGroup.STREET, new Integer[]{0, 1, 2}),
    STREET_0_2_3("Street 0|2|3", RouletteBetGroup.STREET, new Integer[]{0, 2, 3}),
    STREET_1_2_3("Street 1|2|3", RouletteBetGroup.STREET, new Integer[]{1, 2, 3}),
    STREET_4_5_6("Street 4|5|6", RouletteBetGroup.STREET, new Integer[]{4, 5, 6}),
    STREET_7_8_9("Street 7|8|9", RouletteBetGroup.STREET, new Integer[]{7, 8, 9}),
    STREET_10_11_12("Street 10|11|12", RouletteBetGroup.STREET, new Integer[]{10, 11, 12}),
    STREET_13_14_15("Street 13|14|15", RouletteBetGroup.STREET, new Integer[]{13, 14, 15}),
    STREET_16_17_18("Street 16|17|18", RouletteBetGroup.STREET, new Integer[]{16, 17, 18}),
    STREET_19_20_21("Street 19|20|21", RouletteBetGroup.STREET, new Integer[]{19, 20, 21}),
    STREET_22_23_24("Street 22|23|24", RouletteBetGroup.STREET, new Integer[]{22, 23, 24}),
    STREET_25_26_27("Street 25|26|27", RouletteBetGroup.STREET, new Integer[]{25, 26, 27}),
    STREET_28_29_30("Street 28|29|30", RouletteBetGroup.STREET, new Integer[]{28, 29, 30}),
    STREET_31_32_33("Street 31|32|33", RouletteBetGroup.STREET, new Integer[]{31, 32, 33}),
    STREET_34_35_36("Street 34|35|36", RouletteBetGroup.STREET, new Integer[]{34, 35, 36}),

    /**
     * This is the only corner that contains 0, covering 0 together with the whole first row.
     */
    CORNER_0_1_2_3("Corner 0|1|2|3", RouletteBetGroup.CORNER, new Integer[]{0, 1, 2, 3}),

    /**
     * The remaining corners take n, n+1, n+3 and n+4, with n in the first or second column of rows
     * 1 to 11, giving two corners per row boundary; 5 therefore lies in four corners.
     */
    CORNER_1_2_4_5("Corner 1|2|4|5", RouletteBetGroup.CORNER, new Integer[]{1, 2, 4, 5}),
    CORNER_2_3_5_6("Corner 2|3|5|6", RouletteBetGroup.CORNER, new Integer[]{2, 3, 5, 6}),
    CORNER_4_5_7_8("Corner 4|5|7|8", RouletteBetGroup.CORNER, new Integer[]{4, 5, 7, 8}),
    CORNER_5_6_8_9("Corner 5|6|8|9", RouletteBetGroup.CORNER, new Integer[]{5, 6, 8, 9}),
    CORNER_7_8_10_11("Corner 7|8|10|11", RouletteBetGroup.CORNER, new Integer[]{7, 8, 10, 11}),
    CORNER_8_9_11_12("Corner 8|9|11|12", RouletteBetGroup.CORNER, new Integer[]{8, 9, 11, 12}),
    CORNER_10_11_13_14("Corner 10|11|13|14", RouletteBetGroup.CORNER, new Integer[]{10, 11, 13, 14}),
    CORNER_11_12_14_15("Corner 11|12|14|15", RouletteBetGroup.CORNER, new Integer[]{11, 12, 14, 15}),
    CORNER_13_14_16_17("Corner 13|14|16|17", RouletteBetGroup.CORNER, new Integer[]{13, 14, 16, 17}),
    CORNER_14_15_17_18("Corner 14|15|17|18", RouletteBetGroup.CORNER, new Integer[]{14, 15, 17, 18}),
    CORNER_16_17_19_20("Corner 16|17|19|20", RouletteBetGroup.CORNER, new Integer[]{16, 17, 19, 20}),
    CORNER_17_18_20_21("Corner 17|18|20|21", RouletteBetGroup.CORNER, new Integer[]{17, 18, 20, 21}),
    CORNER_19_20_22_23("Corner 19|20|22|23", RouletteBetGroup.CORNER, new Integer[]{19, 20, 22, 23}),
    CORNER_20_21_23_24("Corner 20|21|23|24", RouletteBetGroup.CORNER, new Integer[]{20, 21, 23, 24}),
    CORNER_22_23_25_26("Corner 22|23|25|26", RouletteBetGroup.CORNER, new Integer[]{22, 23, 25, 26}),
    CORNER_23_24_26_27("Corner 23|24|26|27", RouletteBetGroup.CORNER, new Integer[]{23, 24, 26, 27}),
    CORNER_25_26_28_29("Corner 25|26|28|29", RouletteBetGroup.CORNER, new Integer[]{25, 26, 28, 29}),
    CORNER_26_27_29_30("Corner 26|27|29|30", RouletteBetGroup.CORNER, new Integer[]{26, 27, 29, 30}),
    CORNER_28_29_31_32("Corner 28|29|31|32", RouletteBetGroup.CORNER, new Integer[]{28, 29, 31, 32}),
    CORNER_29_30_32_33("Corner 29|30|32|33", RouletteBetGroup.CORNER, new Integer[]{29, 30, 32, 33}),
    CORNER_31_32_34_35("Corner 31|32|34|35", RouletteBetGroup.CORNER, new Integer[]{31, 32, 34, 35}),
    CORNER_32_33_35_36("Corner 32|33|35|36", RouletteBetGroup.CORNER, new Integer[]{32, 33, 35, 36}),

    /**
     * A sixline covers two adjacent rows, starting at 1 and stepping by three; 0 belongs to no
     * sixline.
     */
    SIXLINE_1_2_3_4_5_6("Sixline 1|2|3|4|5|6", RouletteBetGroup.SIXLINE, new Integer[]{1, 2, 3, 4, 5, 6}),
    SIXLINE_4_5_6_7_8_9("Sixline 4|5|6|7|8|9", RouletteBetGroup.SIXLINE, new Integer[]{4, 5, 6, 7, 8, 9}),
    SIXLINE_7_8_9_10_11_12("Sixline 7|8|9|10|11|12", RouletteBetGroup.SIXLINE, new Integer[]{7, 8, 9, 10, 11, 12}),
    SIXLINE_10_11_12_13_14_15("Sixline 10|11|12|13|14|15", RouletteBetGroup.SIXLINE, new Integer[]{10, 11, 12, 13, 14, 15}),
    SIXLINE_13_14_15_16_17_18("Sixline 13|14|15|16|17|18", RouletteBetGroup.SIXLINE, new Integer[]{13, 14, 15, 16, 17, 18}),
    SIXLINE_16_17_18_19_20_21("Sixline 16|17|18|19|20|21", RouletteBetGroup.SIXLINE, new Integer[]{16, 17, 18, 19, 20, 21}),
    SIXLINE_19_20_21_22_23_24("Sixline 19|20|21|22|23|24", RouletteBetGroup.SIXLINE, new Integer[]{19, 20, 21, 22, 23, 24}),
    SIXLINE_22_23_24_25_26_27("Sixline 22|23|24|25|26|27", RouletteBetGroup.SIXLINE, new Integer[]{22, 23, 24, 25, 26, 27}),
    SIXLINE_25_26_27_28_29_30("Sixline 25|26|27|28|29|30", RouletteBetGroup.SIXLINE, new Integer[]{25, 26, 27, 28, 29, 30}),
    SIXLINE_28_29_30_31_32_33("Sixline 28|29|30|31|32|33", RouletteBetGroup.SIXLINE, new Integer[]{28, 29, 30, 31, 32, 33}),
    SIXLINE_31_32_33_34_35_36("Sixline 31|32|33|34|35|36", RouletteBetGroup.SIXLINE, new Integer[]{31, 32, 33, 34, 35, 36}),

    /**
     * These outside bets pass true as the fourth argument. Dozens are 12 consecutive numbers, and
     * columns take every third number starting from 1, 2 or 3. None of them covers 0, so a result
     * of 0 wins no dozen or column.
     */
    DOZEN_1_12("1st Dozen", RouletteBetGroup.DOZEN_COLUMN, new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, true),
    DOZEN_13_24("2nd Dozen", RouletteBetGroup.DOZEN_COLUMN, new Integer[]{13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24}, true),
    DOZEN_25_36("3rd Dozen", RouletteBetGroup.DOZEN_COLUMN, new Integer[]{25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36}, true),
    COLUMN_1_34("1st Column", RouletteBetGroup.DOZEN_COLUMN, new Integer[]{1, 4, 7, 10, 13, 16, 19, 22, 25, 28, 31, 34}, true),
    COLUMN_2_35("2nd Column", RouletteBetGroup.DOZEN_COLUMN, new Integer[]{2, 5, 8, 11, 14, 17, 20, 23, 26, 29, 32, 35}, true),
    COLUMN_3_36("3rd Column", RouletteBetGroup.DOZEN_COLUMN, new Integer[]{3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36}, true),

    /**
     * Each even-chance set holds 18 numbers and leaves out 0; RED and BLACK, like ODD and EVEN or
     * LOW and HIGH, split 1 to 36 into two disjoint halves.
     */
    RED("Red", RouletteBetGroup.EVEN_CHANCE, new Integer[]{1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36}, true),
    BLACK("Black", RouletteBetGroup.EVEN_CHANCE, new Integer[]{2, 4, 6, 8, 10, 11, 13, 15, 17, 20, 22, 24, 26, 28, 29, 31, 33, 35}, true),
    ODD("Odd", RouletteBetGroup.EVEN_CHANCE, new Integer[]{1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35}, true),
    EVEN("Even", RouletteBetGroup.EVEN_CHANCE, new Integer[]{2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36}, true),
    LOW("Low", RouletteBetGroup.EVEN_CHANCE, new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}, true),
    HIGH("High", RouletteBetGroup.EVEN_CHANCE, new Integer[]{19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36}, true);

    /**
     * Display label, returned by both getName and toString.
     */
    private final String name;
    private final RouletteBetGroup group;
    /**
     * A result wins this bet when it equals one of these numbers; the array is boxed Integer so
     * Arrays.asList can wrap it for the contains checks below.
     */
    private final Integer[] numbers;
    /**
     * The constructors set this flag, but the lookups in this enum decide inside versus outside
     * from group.isOutside(), so the group is what counts for classification.
     */
    private boolean outside;

    /**
     * Constants built through this constructor get outside false, which matches the false flag of
     * their inside groups.
     */
    RouletteBetType(String name, RouletteBetGroup group, Integer[] numbers) {
        this.name = name;
        this.group = group;
        this.numbers = numbers;
        this.outside = false;
    }

    /**
     * The dozen, column and even-chance constants use this constructor, each passing true, which
     * agrees with DOZEN_COLUMN and EVEN_CHANCE being outside groups.
     */
    RouletteBetType(String name, RouletteBetGroup group, Integer[] numbers, boolean outside) {
        this.name = name;
        this.group = group;
        this.numbers = numbers;
        this.outside = outside;
    }

    public String getName() {
        return name;
    }

    /**
     * The payout comes from the group, so all constants of one group share it; for example,
     * SPLIT_4_7 returns 17 and RED returns 1.
     */
    public Integer getPayout() {
        return group.getPayout();
    }

    public RouletteBetGroup getGroup() {
        return group;
    }

    /**
     * Builds a new list on each call by scanning every constant in declaration order and keeping
     * those whose group equals the argument. Passing null yields an empty list, because equals on
     * a non-null group returns false. For example, SIXLINE gives the eleven sixlines from 1 to 6
     * through 31 to 36.
     */
    public static List<RouletteBetType> getBetTypeListByGroup(RouletteBetGroup group) {
        List<RouletteBetType> betTypeListByGroup = new ArrayList<>();

        for (RouletteBetType rouletteBetType : RouletteBetType.values()) {
            if (rouletteBetType.getGroup().equals(group)) {
                betTypeListByGroup.add(rouletteBetType);
            }
        }

        return betTypeListByGroup;
    }

    /**
     * Collects every inside bet covering the number: the straights, splits, streets, corners and
     * sixlines that contain it, skipping groups flagged outside. For example, 5 gives 12 bets (one
     * straight, four splits, one street, four corners, two sixlines), and 0 gives 7. Null, or a
     * number outside 0 to 36, matches nothing and returns an empty list.
     */
    public static List<RouletteBetType> getCompleteBetForNumber(Integer number) {
        List<RouletteBetType> completeBet = new ArrayList<>();

        for (RouletteBetType betType : RouletteBetType.values()) {
            // The group flag is tested first, so outside bets are dropped before their 12- or
            // 18-number arrays are searched; contains compares by equals, so the boxed argument
            // matches by value rather than by identity.
            if (!betType.getGroup().isOutside() && Arrays.asList(betType.getNumbers()).contains(number)) {
                completeBet.add(betType);
            }
        }

        return completeBet;
    }

    /**
     * Returns the constant's own array rather than a copy; every caller and the lookups above
     * share it, so it has to be treated as read-only.
     */
    public Integer[] getNumbers() {
        return numbers;
    }

    /**
     * Printing or concatenating a constant shows its label, such as Split 0|1, while valueOf still
     * expects the constant name SPLIT_0_1, so a label cannot be turned back into a constant with
     * it.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Bet category holding the payout multiple and the outside flag; each bet constant refers to
     * one and reads its payout through getPayout.
     */
    public enum RouletteBetGroup {

        /**
         * Payouts shrink as coverage grows: 35 for one number, 17 for two, 11 for three, down to 1
         * for the 18-number even chances.
         */
        STRAIGHT(35, false),
        SPLIT(17, false),
        STREET(11, false),
        CORNER(8, false),
        SIXLINE(5, false),
        DOZEN_COLUMN(2, true),
        EVEN_CHANCE(1, true);

        private final Integer payout;
        private final Boolean outside;

        RouletteBetGroup(Integer payout, Boolean outside) {
            this.payout = payout;
            this.outside = outside;
        }

        public Integer getPayout() {
            return payout;
        }

        /**
         * Returns the boxed flag; callers that negate it, as getCompleteBetForNumber does, unbox
         * it, which works because every group constant passes a non-null value.
         */
        public Boolean isOutside() {
            return outside;
        }

    }

    /**
     * Runs the same scan as getCompleteBetForNumber but without the outside filter, so outside
     * bets covering the result are included. For example, 5 adds 1st Dozen, 2nd Column, Red, Odd
     * and Low to its 12 inside bets, 17 in total. A result of 0 still gives the same 7, because no
     * outside set contains 0.
     */
    public static List<RouletteBetType> getWinningBetsForNumber(Integer winningNumber) {
        List<RouletteBetType> winningBets = new ArrayList<>();

        for (RouletteBetType betType : RouletteBetType.values()) {
            if (Arrays.asList(betType.getNumbers()).contains(winningNumber)) {
                winningBets.add(betType);
            }
        }

        return winningBets;
    }

    /**
     * Each constant is a named multi-chip bet built from existing bet constants, where betTypes[i]
     * receives counts[i] chips, so both arrays must stay the same length and in the same order.
     */
    public enum AnnouncedBets {

        /**
         * Four one-chip bets; SPLIT_12_15 and SPLIT_32_35 also appear in SERIE_0_2_3, so these two
         * announced bets overlap.
         */
        ZERO_SPIEL(
                new RouletteBetType[]{SPLIT_0_3, SPLIT_12_15, STRAIGHT_26, SPLIT_32_35},
                new Integer[]{1, 1, 1, 1}
        ),

        /**
         * Nine chips in all: two each on STREET_0_2_3 and CORNER_25_26_28_29, and one on each of
         * the five splits.
         */
        SERIE_0_2_3(
                new RouletteBetType[]{STREET_0_2_3, SPLIT_4_7, SPLIT_12_15, SPLIT_18_21, SPLIT_19_22, CORNER_25_26_28_29, SPLIT_32_35},
                new Integer[]{2, 1, 1, 1, 1, 2, 1}
        ),

        /**
         * Six one-chip splits, none of which appears in any other announced bet.
         */
        SERIE_5_8(
                new RouletteBetType[]{SPLIT_5_8, SPLIT_10_11, SPLIT_13_16, SPLIT_23_24, SPLIT_27_30, SPLIT_33_36},
                new Integer[]{1, 1, 1, 1, 1, 1}
        ),

        /**
         * One straight and four splits; 17 sits in two of the splits, so two chips cover it.
         */
        ORPHELINS(
                new RouletteBetType[]{STRAIGHT_1, SPLIT_6_9, SPLIT_14_17, SPLIT_17_20, SPLIT_31_34},
                new Integer[]{1, 1, 1, 1, 1}
        ),

        /**
         * Each final places one chip on every straight whose number ends in the given digit, here
         * 0, 10, 20 and 30.
         */
        FINAL_0(
                new RouletteBetType[]{ZERO, STRAIGHT_10, STRAIGHT_20, STRAIGHT_30},
                new Integer[]{1, 1, 1, 1}
        ),

        FINAL_1(
                new RouletteBetType[]{STRAIGHT_1, STRAIGHT_11, STRAIGHT_21, STRAIGHT_31},
                new Integer[]{1, 1, 1, 1}
        ),

        FINAL_2(
                new RouletteBetType[]{STRAIGHT_2, STRAIGHT_12, STRAIGHT_22, STRAIGHT_32},
                new Integer[]{1, 1, 1, 1}
        ),

        FINAL_3(
                new RouletteBetType[]{STRAIGHT_3, STRAIGHT_13, STRAIGHT_23, STRAIGHT_33},
                new Integer[]{1, 1, 1, 1}
        ),

        FINAL_4(
                new RouletteBetType[]{STRAIGHT_4, STRAIGHT_14, STRAIGHT_24, STRAIGHT_34},
                new Integer[]{1, 1, 1, 1}
        ),

        FINAL_5(
                new RouletteBetType[]{STRAIGHT_5, STRAIGHT_15, STRAIGHT_25, STRAIGHT_35},
                new Integer[]{1, 1, 1, 1}
        ),

        FINAL_6(
                new RouletteBetType[]{STRAIGHT_6, STRAIGHT_16, STRAIGHT_26, STRAIGHT_36},
                new Integer[]{1, 1, 1, 1}
        ),

        /**
         * From FINAL_7 on there are only three straights, because the numbers stop at 36, so 37,
         * 38 and 39 do not exist.
         */
        FINAL_7(
                new RouletteBetType[]{STRAIGHT_7, STRAIGHT_17, STRAIGHT_27},
                new Integer[]{1, 1, 1}
        ),

        FINAL_8(
                new RouletteBetType[]{STRAIGHT_8, STRAIGHT_18, STRAIGHT_28},
                new Integer[]{1, 1, 1}
        ),

        FINAL_9(
                new RouletteBetType[]{STRAIGHT_9, STRAIGHT_19, STRAIGHT_29},
                new Integer[]{1, 1, 1}
        );

        /**
         * These fields are package-private and read directly, since the enum has no accessors; the
         * chip total of a bet is the sum of counts, for example 4 for each of FINAL_0 to FINAL_6.
         */
        RouletteBetType[] betTypes;
        // chips placed on the bet type at the same index
        Integer[] counts;

        /**
         * Keeps the arrays as passed, so the length match between them rests on the constant
         * definitions above.
         */
        AnnouncedBets(RouletteBetType[] betTypes, Integer[] counts) {
            this.betTypes = betTypes;
            this.counts = counts;
        }
    }

}
