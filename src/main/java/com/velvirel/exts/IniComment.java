/*
 * A comment line kept so saving rewrites it: the comment character, one space, then the text.
 */
package com.velvirel.exts;

/**
 * 注释行, 如 "# text"
 */
public final class IniComment implements IniLine {

    private final String text;

    private final char commentChar;

    public IniComment(final String text, final char commentChar) {
        this.text = text;
        this.commentChar = commentChar;
    }

    public String toString() {
        return commentChar + " " + text;
    }
}
