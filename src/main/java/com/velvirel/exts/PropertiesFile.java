/*
 * Reads an INI file into the lines before the first section (head) and named IniSection objects
 * kept in first-seen order, then writes them back in that order. When a section header line is
 * found, the same reader is handed to that section's load, which reads on from there. Lookups by
 * section name go through the map; setProperty creates a missing section, which then lands at the
 * end of the saved file. Nothing is written until save is called.
 */
package com.velvirel.exts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * INI配置文件: 节、键值, 保存时保留注释、空行和顺序
 */
public final class PropertiesFile {

    private final File file;

    /** 第一个节之前的行 */
    private final List<String> head = new LinkedList<String>();

    private final Map<String, IniSection> sections = new LinkedHashMap<String, IniSection>();

    private PropertiesFile(final File file) {
        this.file = file;
    }

    /** 读取目录dir下的配置文件name, 不存在时为空 */
    public static PropertiesFile load(final String dir, final String name) throws IOException {
        // A file that does not exist yet leaves the object empty, so new settings can be set and
        // saved to create it.
        final PropertiesFile properties = new PropertiesFile(new File(dir, name));
        if (properties.file.exists()) {
            final BufferedReader reader = new BufferedReader(new FileReader(properties.file));
            try {
                // Continues while the reader has buffered data; each header found hands the reader
                // on to its section's load.
                while (reader.ready()) {
                    final String line = reader.readLine();
                    final String trimmed = line.trim();
                    final int end = trimmed.indexOf(']');
                    // A header needs a leading '[' and a ']' after it; "[net] ; x" trims to an end
                    // index of 4 and names the section "net", and anything after ']' is dropped.
                    if (trimmed.startsWith("[") && end > 0) {
                        // A repeated header returns the existing section, so its lines are loaded
                        // into the same IniSection.
                        properties.section(trimmed.substring(1, end)).load(reader);
                    }
                    else if (properties.sections.isEmpty()) {
                        properties.head.add(line);
                    }
                }
            }
            finally {
                // Closed in finally so a read error does not leave the file open.
                reader.close();
            }
        }
        return properties;
    }

    private IniSection section(final String name) {
        IniSection section = sections.get(name);
        if (section == null) {
            section = new IniSection(name, null, true);
            sections.put(name, section);
        }
        return section;
    }

    public void save() throws IOException {
        // FileWriter truncates the file, so everything is rebuilt from head and sections.
        final PrintWriter writer = new PrintWriter(new FileWriter(file));
        try {
            for (final String line : head) {
                writer.println(line);
            }
            for (final IniSection section : sections.values()) {
                // Each section's header goes out right before its own lines.
                writer.println(section.getHeader());
                section.store(writer);
            }
        }
        finally {
            writer.close();
        }
    }

    public String getProperty(final String section, final String key) {
        final IniSection iniSection = sections.get(section);
        // Null when the section is missing; otherwise the section decides the answer.
        return iniSection == null ? null : iniSection.getOption(key);
    }

    public void setProperty(final String section, final String key, final String value) {
        // Creates the section if needed, appending it after all existing ones.
        section(section).setOption(key, value);
    }

    public boolean hasProperty(final String section, final String key) {
        final IniSection iniSection = sections.get(section);
        return iniSection != null && iniSection.hasOption(key);
    }

    public Collection getSections() {
        // The map's live key set in first-seen order, not a copy.
        return sections.keySet();
    }

    public Collection getSectionKeys(final String section) {
        final IniSection iniSection = sections.get(section);
        // A missing section gives a new empty list rather than null.
        return iniSection == null ? new LinkedList() : iniSection.getKeys();
    }
}
