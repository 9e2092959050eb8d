package com.mm.uc;

/**
 * Holds when PlayWindow last failed to finish a split change (ms since 1970).
 */
class SplitModeFailure {
    /**
     * One value for the whole process. It stays 0 until a failure sets it.
     */
    static long time;
}
