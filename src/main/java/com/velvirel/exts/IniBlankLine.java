/*
 * An empty INI line, shared as INSTANCE, saved as an empty string.
 */
package com.velvirel.exts;

/**
 * 空行
 */
public final class IniBlankLine implements IniLine {

    public static final IniBlankLine INSTANCE = new IniBlankLine();

    public String toString() {
        return "";
    }
}
