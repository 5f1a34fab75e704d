/*
 * Parses, holds and writes back the options of one INI-style section while keeping the original
 * line order. Parsed lines go into one ordered list of options, comments and blank lines. Options
 * are also indexed by normalized key in a map, so lookups go through the map while store replays
 * the list. load consumes lines up to the next section header, and putOption is the single path
 * that creates or updates options for both load and setOption.
 */
package com.velvirel.exts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class IniSection {

    String name;

    private Map entries;

    private List lines;

    private char[] assignChars;

    private char[] commentChars;

    private LineFormat lineFormat;

    private boolean caseSensitive;

    private char[] sortedAssignChars;

    private char[] sortedCommentChars;

    private final static char[] DEFAULT_ASSIGN_CHARS = { '=', ':' };

    private final static char[] DEFAULT_COMMENT_CHARS = { '#', ';' };

    private final static char[] WHITESPACE_CHARS = { '\t', ' ' };

    private final static char[] SECTION_BRACKETS = { '[', ']' };

    /**
     * Rejects blank names and names containing a bracket; a null comment-char array falls back to
     * '#' and ';'. Sorted copies of the assign and comment chars are kept because load matches
     * them with binary search.
     */
    public IniSection(final String name, final char[] chars, final boolean caseSensitive) {
        if (!isValidName(name)) {
            throw new IllegalArgumentException("Illegal section name:" + name);
        }
        else {
            this.name = name;
            this.caseSensitive = caseSensitive;
            entries = new HashMap();
            lines = new LinkedList();
            assignChars = IniSection.DEFAULT_ASSIGN_CHARS;
            commentChars = chars != null ? chars : IniSection.DEFAULT_COMMENT_CHARS;
            lineFormat = new LineFormat("%s %s %s");
            sortedAssignChars = new char[assignChars.length];
            System.arraycopy(assignChars, 0, sortedAssignChars, 0, assignChars.length);
            sortedCommentChars = new char[commentChars.length];
            System.arraycopy(commentChars, 0, sortedCommentChars, 0, commentChars.length);
            Arrays.sort(sortedAssignChars);
            Arrays.sort(sortedCommentChars);
            return;
        }
    }

    /** Section header line, e.g. "[name]". */
    String getHeader() {
        return new StringBuilder(String.valueOf('[')).append(name).append(']').toString();
    }

    /**
     * An existing key keeps its position and original assign char and only gets the new value; a
     * new key is appended to both the map and the line list.
     */
    private void putOption(String key, final String value, final char assignChar) {
        key = normalizeKey(key);
        if (hasOption(key)) {
            getEntry(key).setValue(value);
        }
        else {
            final IniOption option = new IniOption(key, value, assignChar, lineFormat);
            entries.put(key, option);
            lines.add(option);
        }
    }

    private IniOption getEntry(final String key) {
        return (IniOption) entries.get(key);
    }

    private static boolean isValidName(final String name) {
        boolean valid = false;
        if (!name.trim().equals("")) {
            for (int i = 0; i < IniSection.SECTION_BRACKETS.length; i++) {
                if (name.indexOf(IniSection.SECTION_BRACKETS[i]) >= 0) {
                    return valid;
                }
            }

            valid = true;
        }
        return valid;
    }

    /**
     * When keys are case-insensitive, " Name " becomes "name". Every lookup and insert goes
     * through this, so keys match regardless of case and surrounding spaces.
     */
    private String normalizeKey(final String key) {
        return (!caseSensitive ? key.toLowerCase() : key).trim();
    }

    public final List getKeys() {
        final List keys = new LinkedList();
        for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
            final Object line = iterator.next();
            if (line instanceof IniOption) {
                keys.add(((IniOption) line).getKey());
            }
        }

        return keys;
    }

    /**
     * Only options created after this call receive the new format, because each option is given
     * the format when it is constructed.
     */
    public final void setLineFormat(final LineFormat format) {
        lineFormat = format;
    }

    public final void load(final BufferedReader reader) throws IOException {

        while (reader.ready()) {
            // The mark lets a section header line be pushed back with reset, so the caller can
            // read it as the start of the next section.
            reader.mark(1024);
            String line = reader.readLine().trim();
            if (line.length() > 0 && line.charAt(0) == '[') {
                reader.reset();
                break;
            }
            if (line.equals("")) {
                lines.add(IniBlankLine.INSTANCE);
                continue;
            }
            // A comment keeps its own marker char; a bare marker such as "#" yields no tokens and
            // so adds no line.
            int i = Arrays.binarySearch(sortedCommentChars, line.charAt(0));
            if (i >= 0) {
                final String comment = line.substring(1);
                final char c = sortedCommentChars[i];
                for (final StringTokenizer stringtokenizer = new StringTokenizer(comment.trim(), "\n\r"); stringtokenizer.hasMoreTokens(); lines
                        .add(new IniComment(stringtokenizer.nextToken(), c))) {
                }
                continue;
            }
            int length = line.length();
            int whitespaceIndex = -1;
            int assignIndex = -1;
            // The scan stops at the first assign char, or at the first non-whitespace char after
            // whitespace. For "a b=c" it breaks at 'b', giving key "a" and value "b=c". For "a =
            // c" it finds '=' at index 2 and passes key "a " and value " c".
            for (i = 0; i < length && assignIndex < 0; i++) {
                if (Arrays.binarySearch(sortedAssignChars, line.charAt(i)) >= 0) {
                    assignIndex = i;
                    continue;
                }
                final boolean isWhitespace = Arrays.binarySearch(IniSection.WHITESPACE_CHARS, line.charAt(i)) >= 0;
                if (!isWhitespace && whitespaceIndex >= 0) {
                    break;
                }
                if (isWhitespace) {
                    whitespaceIndex = i;
                }
            }

            // A line that starts with an assign char has no key and is skipped.
            if (assignIndex == 0) {
                continue;
            }
            if (assignIndex >= 0) {
                putOption(line.substring(0, assignIndex), line.substring(assignIndex + 1), line.charAt(assignIndex));
            }
            else if (whitespaceIndex >= 0) {
                // Whitespace-separated and bare keys are stored with the first default assign
                // char, '='.
                setOption(line.substring(0, whitespaceIndex), line.substring(whitespaceIndex + 1));
            }
            else {
                setOption(line, "");
            }
        }
    }

    /**
     * Writes every retained line, including comments and blanks, in order. PrintWriter does not
     * throw on write errors, so checkError is polled afterwards and turned into an IOException.
     */
    public final void store(final PrintWriter writer) throws IOException {
        for (final Iterator iterator = lines.iterator(); iterator.hasNext(); writer.println(((IniLine) iterator.next()).toString())) {
        }

        if (writer.checkError()) {
            throw new IOException();
        }
        else {
            return;
        }
    }

    public final void setOption(final String key, final String value) {
        putOption(key, value, assignChars[0]);
    }

    public final boolean hasOption(final String key) {
        return entries.containsKey(normalizeKey(key));
    }

    /**
     * Returns null when the normalized key is absent.
     */
    public final String getOption(final String key) {
        String value = null;
        final String normalizedKey = normalizeKey(key);
        if (hasOption(normalizedKey)) {
            value = getEntry(normalizedKey).getValue();
        }
        return value;
    }
}
