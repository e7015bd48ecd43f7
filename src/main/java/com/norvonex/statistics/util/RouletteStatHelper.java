/*
 * Turns per-number hit counts for the 37 numbers 0 to 36 into a map of statistics for a roulette
 * table. getAnalyze reads the counts in number order, derives the total, mean, chi-square (with
 * Yates correction if any count is under 10) and RMSD, then converts counts to proportions. It
 * groups numbers by how many standard deviations they lie from the mean proportion, and sums
 * counts per RouletteBetType to get score-interval bounds for each bet. Bets whose per-number
 * bounds fall outside 1/38..1/36 are flagged, and it finds the 8-pocket wheel arc with the largest
 * combined proportion. All state is static and read-only, so calls share nothing but the constant
 * tables.
 */
package com.norvonex.statistics.util;

import com.norvonex.statistics.model.RouletteBetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouletteStatHelper {
    /**
     * The 37 numbers in the order they sit around a single-zero wheel. A position here is a wheel
     * slot and the value is the number in it, which is also the index into the count and
     * proportion lists.
     */
    private static Integer[] ROULETTE_ORDER = { 0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10, 5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29,
            7, 28, 12, 35, 3, 26 };

    /**
     * chiSquareMin and chiSquareMax are only copied, rounded to two places, into the result map
     * next to the computed chi-square; no calculation here uses them.
     */
    private static Double chiSquareMin = 21.336;
    private static Double chiSquareMax = 54.437;
    private static Double zScore = 1.95996;
    /**
     * Band edges in standard deviations from the mean proportion. A number goes into the first
     * band whose edge it lies strictly below; the last edge, 1000.0, catches anything at or above
     * mean + 3.5 standard deviations.
     */
    private static double[] distribution = { -3.5, -3.0, -2.5, -2.0, -1.5, -1.0, -0.5, 0, 0.5, 1, 1.5, 2, 2.5, 3, 3.5, 1000.0 };

    /**
     * statMap must hold a key for every number "0" to "36". A missing key yields null, and
     * unboxing that null throws NullPointerException in getStatList.
     */
    public static Map<String, Object> getAnalyze(Map<String, Integer> statMap) {
        Map<String, Object> analyzeMap = new HashMap<>();

        List<Double> statList = getStatList(statMap);

        Double total = sum(statList);

        // With no hits at all, every proportion would divide by zero, so the map holds only
        // "total" and none of the other keys.
        if (total == 0) {
            analyzeMap.put("total", total);
            return analyzeMap;
        }

        // The list always has 37 entries, so this is the expected count per number under a uniform
        // wheel: for example, 370 spins give 10.0.
        Double average = total / statList.size();

        Double chiSquare = getChiSquare(statList, average);

        Double rmsd = 0.0;
        if (total != 0) {
            rmsd = getRMSD(statList, average, total);
        }

        List<Double> probList = getProbList(statList, total);

        // The proportions sum to 1, so this is 1/37 up to rounding error.
        Double probAverage = sum(probList) / probList.size();

        Double probStdDev = getStdDev(probList, probAverage);

        List<List<String>> distributionBuckets = getDistributionBuckets(probList, probAverage, probStdDev);

        // betStatList and betProbList are indexed by RouletteBetType ordinal, which getBetMap
        // relies on when it looks the type back up by position.
        List<Double> betStatList = getBetStatList(statList);
        List<Double> betProbList = getProbList(betStatList, total);

        List<Double> tiLBList = getTiLBList(betProbList, total);
        List<Double> tiHBList = getTiHBList(betProbList, total);

        // per-number probability borders
        Double lowBorder = 1.0 / 38;
        Double highBorder = 1.0 / 36;

        Map<String, Map<String, Double>> betMap = getBetMap(betProbList, tiLBList, tiHBList, lowBorder, highBorder);

        Integer quadrantFirstNumber = findWeakestQuadrant(probList);

        analyzeMap.put("stat", statList);
        analyzeMap.put("average", MathHelper.round(average, 2));
        analyzeMap.put("total", total);
        analyzeMap.put("chiSquare", MathHelper.round(chiSquare, 2));
        analyzeMap.put("chiSquareMin", MathHelper.round(chiSquareMin, 2));
        analyzeMap.put("chiSquareMax", MathHelper.round(chiSquareMax, 2));
        analyzeMap.put("rmsd", MathHelper.round(rmsd, 2));
        analyzeMap.put("distributionBuckets", distributionBuckets);
        analyzeMap.put("probabilities", probList);
        analyzeMap.put("tiLB", tiLBList);
        analyzeMap.put("tiHB", tiHBList);
        analyzeMap.put("quadrantFirstNumber", quadrantFirstNumber);
        analyzeMap.put("betMap", betMap);

        return analyzeMap;
    }

    /**
     * Slides an 8-slot window once round the wheel, wrapping past the last slot, and returns the
     * wheel number in the window's first slot where the summed proportion is largest. Ties keep
     * the earliest start in wheel order because the test is strict. Since getAnalyze only calls
     * this when the total is positive, some window has a positive sum and a wheel number is
     * returned rather than -1.
     */
    private static Integer findWeakestQuadrant(List<Double> probList) {
        double max = 0;
        int maxStartIndex = -1;
        for (int i = 0; i < 37; i++) {
            double sum = 0;
            for (int j = 0; j < 8; j++) {
                int index = ROULETTE_ORDER[(i + 37 + j) % 37];
                sum += probList.get(index);
            }

            if (sum > max) {
                max = sum;
                maxStartIndex = ROULETTE_ORDER[i];
            }
        }

        return maxStartIndex;
    }

    /**
     * Divides each bet's interval bounds by how many numbers the bet covers to get per-number
     * bounds. A bet goes into criticalRed when even its lower bound exceeds highBorder, and into
     * criticalBlack when its upper bound is below lowBorder. Example: an 18-number bet with lower
     * bound 0.54 gives 0.03 > 1/36 ≈ 0.0278, so it is red. Keys are enum names and values are the
     * bet's own proportion, not the per-number one.
     */
    private static Map<String, Map<String, Double>> getBetMap(List<Double> betProbList, List<Double> tiLBList, List<Double> tiHBList,
            double lowBorder, double highBorder) {
        Map<String, Map<String, Double>> betMap = new HashMap<>();
        Map<String, Double> criticalRed = new HashMap<String, Double>();
        Map<String, Double> criticalBlack = new HashMap<String, Double>();

        for (int i = 0; i < betProbList.size(); i++) {
            RouletteBetType rouletteBetType = RouletteBetType.values()[i];
            int size = rouletteBetType.getNumbers().length;

            Double lowValue = (tiLBList.get(i)) / size;
            Double highValue = (tiHBList.get(i)) / size;
            Double prob = betProbList.get(i);
            if (lowValue > highBorder) {
                criticalRed.put(rouletteBetType.name(), prob);
            } else if (highValue < lowBorder) {
                criticalBlack.put(rouletteBetType.name(), prob);
            }
        }
        betMap.put("criticalRed", criticalRed);
        betMap.put("criticalBlack", criticalBlack);

        return betMap;
    }

    /**
     * Both bounds use n = total spins, so every bet's interval narrows as the table's history
     * grows.
     */
    private static List<Double> getTiLBList(List<Double> betProbList, Double total) {
        List<Double> tiLBList = new ArrayList<>();
        for (Double value : betProbList) {
            tiLBList.add(min(value, zScore, total));
        }
        return tiLBList;
    }

    private static List<Double> getTiHBList(List<Double> betProbList, Double total) {
        List<Double> tiHBList = new ArrayList<>();
        for (Double value : betProbList) {
            tiHBList.add(max(value, zScore, total));
        }
        return tiHBList;
    }

    /**
     * Each bucket collects number strings, not values. If all counts are equal the standard
     * deviation is 0, every edge equals the mean, and the strict comparison places no number in
     * any bucket. Example: a proportion at mean + 0.7 standard deviations first falls below the
     * edge 1.0, landing in bucket 9.
     */
    private static List<List<String>> getDistributionBuckets(List<Double> probList, Double probAverage, Double probStdDev) {
        List<List<String>> distributionBuckets = new ArrayList<>();

        for (double d : distribution) {
            distributionBuckets.add(new ArrayList<String>());
        }

        for (int i = 0; i < probList.size(); i++) {
            for (int j = 0; j < distribution.length; j++) {
                if (probList.get(i) < probAverage + distribution[j] * probStdDev) {
                    distributionBuckets.get(j).add(String.valueOf(i));
                    break;
                }
            }
        }

        return distributionBuckets;
    }

    private static Double getStdDev(List<Double> probList, Double average) {
        Double sumOfDeviationSquare = 0.0;
        for (Double value : probList) {
            sumOfDeviationSquare += Math.pow(value - average, 2.0);
        }

        // Divides by n − 1 (36 here), giving the sample rather than population standard deviation.
        return Math.sqrt(sumOfDeviationSquare / (probList.size() - 1));
    }

    private static List<Double> getProbList(List<Double> statList, Double total) {
        List<Double> probList = new ArrayList<>();
        for (Double value : statList) {
            probList.add(value / total);
        }
        return probList;
    }

    private static Double getRMSD(List<Double> statList, Double average, Double total) {
        Double sumOfDeviationSquare = 0.0;
        for (Double value : statList) {
            sumOfDeviationSquare += Math.pow(value - average, 2.0);
        }

        // Divides by the total spin count rather than by the 37 cells, so the value is scaled to
        // the number of spins, not to the number of pockets.
        return Math.sqrt(sumOfDeviationSquare / total);
    }

    private static Double getChiSquare(List<Double> statList, Double average) {
        // One count under 10 switches every cell to the Yates form, not just the small ones.
        boolean useYates = false;
        for (Double value : statList) {
            if (value < 10) {
                useYates = true;
            }
        }

        List<Double> chiList;
        if (!useYates) {
            chiList = getChiList(statList, average);
        } else {
            chiList = getYatesList(statList, average);
        }

        return sum(chiList);
    }

    private static List<Double> getYatesList(List<Double> statList, Double average) {
        List<Double> yatesList = new ArrayList<>();
        for (Double value : statList) {
            yatesList.add(yates(value, average));
        }
        return yatesList;
    }

    private static List<Double> getChiList(List<Double> statList, Double average) {
        List<Double> chiList = new ArrayList<>();
        for (Double value : statList) {
            chiList.add(chi(value, average));
        }
        return chiList;
    }

    private static List<Double> getStatList(Map<String, Integer> statMap) {
        List<Double> statList = new ArrayList<>();
        for (int i = 0; i < 37; i++) {
            // Builds the list in numeric order 0..36, so list index equals the roulette number
            // throughout the class.
            statList.add((double) statMap.get(String.valueOf(i)));
        }
        return statList;
    }

    /*
     * HELPER METHODS
     */
    private static Double sum(Collection<Double> list) {
        Double sum = 0.0;
        for (Double item : list) {
            sum += item;
        }
        return sum;
    }

    // lowerBounds
    private static double min(double probability, double zScore, double total) {
        // Lower end of the score interval for a proportion. Example with p = 0.5, n = 100 and z ≈
        // 1.96: (0.5 + 0.0192 − 0.0999) / 1.0384 ≈ 0.404.
        return (probability + (Math.pow(zScore, 2) / (2 * total)) - (zScore * Math.sqrt(((probability * (1 - probability)) / total)
                + ((Math.pow(zScore, 2)) / (4 * Math.pow(total, 2)))))) / (1 + (Math.pow(zScore, 2) / total));
    }

    // upperBounds
    private static double max(double probability, double zScore, double total) {
        // Same expression with the square-root term added; for p = 0.5, n = 100 it gives about
        // 0.596.
        return (probability + (Math.pow(zScore, 2) / (2 * total)) + (zScore * Math.sqrt(((probability * (1 - probability)) / total)
                + ((Math.pow(zScore, 2)) / (4 * Math.pow(total, 2)))))) / (1 + (Math.pow(zScore, 2) / total));
    }

    // chiSquare
    private static double chi(double count, double average) {
        return Math.pow(count - average, 2) / average;
    }

    // chiSquare Yates
    private static double yates(double count, double average) {
        // Subtracts 0.5 from the absolute gap before squaring: a count of 5 against a mean of 10
        // gives 4.5² / 10 = 2.025 instead of 2.5.
        return Math.pow(Math.abs(count - average) - 0.5, 2) / average;
    }

    /**
     * A number adds its whole count to every bet type that RouletteBetType lists as winning on it,
     * so the bet totals overlap and together exceed the spin total.
     */
    private static List<Double> getBetStatList(List<Double> stat) {
        double[] bet = new double[RouletteBetType.values().length];

        for (int i = 0; i < stat.size(); i++) {
            List<RouletteBetType> winningBetsForNumber = RouletteBetType.getWinningBetsForNumber(i);
            for (RouletteBetType rouletteBetType : winningBetsForNumber) {
                bet[rouletteBetType.ordinal()] += stat.get(i);
            }
        }

        ArrayList<Double> betStatList = new ArrayList<>();
        for (double d : bet) {
            betStatList.add(d);
        }

        return betStatList;
    }
}
