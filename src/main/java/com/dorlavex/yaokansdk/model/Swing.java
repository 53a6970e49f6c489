package com.dorlavex.yaokansdk.model;

/**
 * Which swing of an air conditioner a command changes: vertical or horizontal.
 */
public enum Swing {
    /**
     * Reordering the constants changes their ordinal(): now Ver is 0 and Hor is 1.
     */
    Ver, Hor
}
