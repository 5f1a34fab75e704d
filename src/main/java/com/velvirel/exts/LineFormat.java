/*
 * Renders an option line by passing key, separator and value to String.format as three string
 * arguments.
 */
package com.velvirel.exts;

/**
 * 选项行的格式, 依次填入键、赋值符、值, 如 "%s %s %s"
 */
public final class LineFormat {

    private final String pattern;

    public LineFormat(final String pattern) {
        this.pattern = pattern;
    }

    String format(final String key, final char assignChar, final String value) {
        // The separator is turned into a String so all three slots take strings; "%s %s %s" with
        // a, '=', 1 gives "a = 1".
        return String.format(pattern, key, String.valueOf(assignChar), value);
    }
}
