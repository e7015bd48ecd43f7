package com.norvonex.statistics.util;

public class MathHelper {

    // rounds half up to the given decimal places; NaN (0 of 0) gives 0
    public static double round(double value, int places) {
        double factor = Math.pow(10, places);
        return Math.round(value * factor) / factor;
    }
}
