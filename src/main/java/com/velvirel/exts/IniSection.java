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

    public IniSection(final String s, final char[] chars, final boolean flag) {
        if (!isValidName(s)) {
            throw new IllegalArgumentException("Illegal section name:" + s);
        }
        else {
            name = s;
            caseSensitive = flag;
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

    private void putOption(String s, final String val, final char ac) {
        s = normalizeKey(s);
        if (hasOption(s)) {
            getEntry(s).setValue(val);
        }
        else {
            final IniOption inientry = new IniOption(s, val, ac, lineFormat);
            entries.put(s, inientry);
            lines.add(inientry);
        }
    }

    private IniOption getEntry(final String s) {
        return (IniOption) entries.get(s);
    }

    private static boolean isValidName(final String s) {
        boolean flag = false;
        if (!s.trim().equals("")) {
            for (int i = 0; i < IniSection.SECTION_BRACKETS.length; i++) {
                if (s.indexOf(IniSection.SECTION_BRACKETS[i]) >= 0) {
                    return flag;
                }
            }

            flag = true;
        }
        return flag;
    }

    private String normalizeKey(final String s) {
        return (!caseSensitive ? s.toLowerCase() : s).trim();
    }

    public final List getKeys() {
        final List vector = new LinkedList();
        for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
            final Object obj = iterator.next();
            if (obj instanceof IniOption) {
                vector.add(((IniOption) obj).getKey());
            }
        }

        return vector;
    }

    public final void setLineFormat(final LineFormat s) {
        lineFormat = s;
    }

    public final void load(final BufferedReader s) throws IOException {

        while (s.ready()) {
            s.mark(1024);
            String s1 = s.readLine().trim();
            if (s1.length() > 0 && s1.charAt(0) == '[') {
                s.reset();
                break;
            }
            if (s1.equals("")) {
                lines.add(IniBlankLine.INSTANCE);
                continue;
            }
            int i = Arrays.binarySearch(sortedCommentChars, s1.charAt(0));
            if (i >= 0) {
                final String s2 = s1.substring(1);
                final char c = sortedCommentChars[i];
                for (final StringTokenizer stringtokenizer = new StringTokenizer(s2.trim(), "\n\r"); stringtokenizer.hasMoreTokens(); lines
                        .add(new IniComment(stringtokenizer.nextToken(), c))) {
                }
                continue;
            }
            int j = s1.length();
            int k = -1;
            int l = -1;
            for (i = 0; i < j && l < 0; i++) {
                if (Arrays.binarySearch(sortedAssignChars, s1.charAt(i)) >= 0) {
                    l = i;
                    continue;
                }
                final boolean flag1 = Arrays.binarySearch(IniSection.WHITESPACE_CHARS, s1.charAt(i)) >= 0;
                if (!flag1 && k >= 0) {
                    break;
                }
                if (flag1) {
                    k = i;
                }
            }

            if (l == 0) {
                continue;
            }
            if (l >= 0) {
                putOption(s1.substring(0, l), s1.substring(l + 1), s1.charAt(l));
            }
            else if (k >= 0) {
                setOption(s1.substring(0, k), s1.substring(k + 1));
            }
            else {
                setOption(s1, "");
            }
        }
    }

    public final void store(final PrintWriter s) throws IOException {
        for (final Iterator iterator = lines.iterator(); iterator.hasNext(); s.println(((IniLine) iterator.next()).toString())) {
        }

        if (s.checkError()) {
            throw new IOException();
        }
        else {
            return;
        }
    }

    public final void setOption(final String s, final String s1) {
        putOption(s, s1, assignChars[0]);
    }

    public final boolean hasOption(final String s) {
        return entries.containsKey(normalizeKey(s));
    }

    public final String getOption(final String s) {
        String s1 = null;
        final String s2 = normalizeKey(s);
        if (hasOption(s2)) {
            s1 = getEntry(s2).getValue();
        }
        return s1;
    }
}
