/*
 * Checks the storage bridge commands, each sent as a page prompt through Page, with results coming
 * back as strings. The commands cover app data files, SQLite statements with bound parameters, and
 * INI files through PropertiesObject handles. IniSection parsing and storing are also tested
 * directly, without the bridge. The properties test clears MobileBridge.propertiesCache before
 * each create, so the file is read from disk rather than reused from memory.
 */
package com.velvirel.mobile;

import static com.velvirel.testing.Page.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvirel.exts.IniSection;
import com.velvirel.testing.AppRobolectricRunner;
import com.velvirel.testing.Page;
import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRobolectricRunner.class)
public class StoresTest {
    @Test
    public void appDataWrittenAndReadBack() {
        Page.start();
        // Chinese text and a newline must be kept unchanged through write and read.
        assertEquals("true", call("writeAppData/notes.txt", "第一行\nline 2"));
        assertEquals("第一行\nline 2", call("readAppData/notes.txt", ""));
        // Reading a file that was never written gives null.
        assertNull(call("readAppData/never.txt", ""));
    }

    @Test
    public void sqliteExecWithValuesAndQueryBack() throws Exception {
        Page.start();
        // The SQL goes in the command path; the value carries the parameters as a JSON array.
        assertEquals("true", call("sqlite_execSql/create table t (id integer, name text, price real, note text)", ""));
        // The values are bound as parameters, so the quote and semicolon are stored as text, and
        // JSON null binds SQL NULL.
        assertEquals("true", call("sqlite_execSql/insert into t values (?, ?, ?, ?)", "[1, \"it's; drop table t\", 2.5, null]"));
        JSONArray rows = new JSONArray(call("sqlite_query/select *, price/2 as half from t where id = ?", "[1]"));
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(0);
        assertEquals(1, row.getInt("id"));
        assertEquals("it's; drop table t", row.getString("name"));
        // The computed column half is 2.5 / 2 = 1.25.
        assertEquals(1.25, row.getDouble("half"), 0);
        assertTrue(row.isNull("note"));
        // A failing statement answers the database error text instead of "true".
        String error = call("sqlite_execSql/insert into missing values (?)", "[1]");
        assertTrue(error, error.contains("no such table: missing"));
    }

    @Test
    public void propertiesObjectSetSaveAndReload() throws Exception {
        BaseActivity activity = Page.start().get();
        File file = new File(activity.getDataPath(), "app.ini");
        // The file has a comment, a blank line, a section, another comment and one key, all of
        // which must survive save.
        Files.write(file.toPath(), "; settings\n\n[main]\n# user\nname = Tom\n".getBytes(StandardCharsets.UTF_8));
        MobileBridge.propertiesCache.clear();
        // The empty segment stands where a handle goes; the answer is the new handle, used in the
        // later commands.
        String h = call("PropertiesObject//create", "app.ini");
        call("PropertiesObject/" + h + "/setProperty/main/age", "7");
        // Setting a key in a section that does not exist yet creates the section after main.
        call("PropertiesObject/" + h + "/setProperty/net/host", "127.0.0.1");
        assertEquals("Tom", call("PropertiesObject/" + h + "/getProperty/main/name", ""));
        assertEquals("true", call("PropertiesObject/" + h + "/hasProperty/main/age", ""));
        assertEquals("false", call("PropertiesObject/" + h + "/hasProperty/net/age", ""));
        assertEquals("[\"main\",\"net\"]", call("PropertiesObject/" + h + "/getSections", ""));
        // Keys keep the order they were added: name from the file, then age.
        assertEquals("[\"name\",\"age\"]", call("PropertiesObject/" + h + "/getSectionKeys/main", ""));
        assertEquals("true", call("PropertiesObject/" + h + "/save", ""));

        MobileBridge.propertiesCache.clear();
        String again = call("PropertiesObject//create", "app.ini");
        assertEquals("7", call("PropertiesObject/" + again + "/getProperty/main/age", ""));
        // The comments and blank line stay in place, age is appended to main, and the new net
        // section comes last.
        assertEquals("; settings\n\n[main]\n# user\nname = Tom\nage = 7\n[net]\nhost = 127.0.0.1\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void iniSectionParsingRules() throws Exception {
        IniSection section = new IniSection("main", null, false);
        BufferedReader reader = new BufferedReader(new StringReader(
                "A = 1\nb:2\nflag\nc\t3\nd  4\n; semi\n#hash\n\n=orphan\nb = 5\n[next]\ne = 6\n"));
        // Reads up to the next [section] header and leaves that header line unread for the caller.
        section.load(reader);
        // Keys are lowercased. =, :, a tab or spaces all split key from value, and a bare key gets
        // an empty value. "=orphan", with no key, is dropped. A repeated b keeps its first
        // position but takes the last value.
        assertEquals(Arrays.asList("a", "b", "flag", "c", "d"), section.getKeys());
        assertEquals("1", section.getOption("a"));
        assertEquals("5", section.getOption("B"));
        assertEquals("", section.getOption("flag"));
        assertEquals("3", section.getOption("c"));
        assertEquals("4", section.getOption("d"));
        assertNull(section.getOption("e"));
        assertEquals("[next]", reader.readLine());
        StringWriter out = new StringWriter();
        section.store(new PrintWriter(out));
        // Each key keeps the ':' it was first read with, while tab and space separators become " =
        // ". "#hash" gains a space, and the comments and blank line follow the keys in read order.
        assertEquals("a = 1\nb : 5\nflag = \nc = 3\nd = 4\n; semi\n# hash\n\n", out.toString());
    }
}
