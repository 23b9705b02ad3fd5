package com.cyvaza.bbcat.behavior.helper;

class MathUtils {
    /**
     * Constrain a value to a given range
     *
     * @param amount Value to be constrained
     * @param low    Lower bound
     * @param high   Higher bound
     * @return Constrained value
     */
    static float constrain(float amount, float low, float high) {
        // With low above high, constrain(5, 10, 0) returns 10; NaN is returned unchanged.
        return amount < low ? low : (amount > high ? high : amount);
    }

    /**
     * Constrain a value to a given range
     *
     * @param amount Value to be constrained
     * @param low    Lower bound
     * @param high   Higher bound
     * @return Constrained value
     */
    static int constrain(int amount, int low, int high) {
        // Same rule for ints: low wins when the amount is below it.
        return amount < low ? low : (amount > high ? high : amount);
    }
}
