/*
 * One key/value line whose key and separator are fixed, while the value can change and is rendered
 * through the LineFormat when saved.
 */
package com.velvirel.exts;

/**
 * 选项行: 键、赋值符、值
 */
public final class IniOption implements IniLine {

    private final String key;

    private String value;

    private final char assignChar;

    private final LineFormat lineFormat;

    public IniOption(final String key, final String value, final char assignChar, final LineFormat lineFormat) {
        this.key = key;
        this.assignChar = assignChar;
        this.lineFormat = lineFormat;
        // Going through setValue trims the first value too; a null value is not accepted because
        // setValue calls trim on it.
        setValue(value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        // Surrounding whitespace is dropped, so " 5 " is kept and saved as "5".
        this.value = value.trim();
    }

    public String toString() {
        return lineFormat.format(key, assignChar, value);
    }
}
