package com.dranero.reward.util;

/**
 * The levels of EmarLogger, lowest first; a message prints when its level is at or above the
 * current one.
 */
public enum LogLevel {
    LOG_LEVEL_V(2), LOG_LEVEL_D(3), LOG_LEVEL_I(4), LOG_LEVEL_W(5), LOG_LEVEL_E(6);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
