/*
 * Wraps three kinds of local storage behind string-based methods: text settings in the default
 * SharedPreferences, UTF-8 text files in the app's private files directory, and a private SQLite
 * database named appdata.db that is opened once in the constructor. The query and statement
 * methods take their ? arguments as a JSON array string, which bindArgs turns into values. They
 * report failures as the exception message instead of throwing, so callers always get a string
 * back.
 */
package com.velvirel.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地存储: 设置值(SharedPreferences)、应用数据文件、SQLite数据库
 */
public final class PrefsStore {

	private final Context context;
	private final SharedPreferences prefs;
	private final SQLiteDatabase db;

	public PrefsStore(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		db = context.openOrCreateDatabase("appdata.db", Context.MODE_PRIVATE, null);
	}

	/** 读取设置值, 不存在时为"" */
	public String get(String key) {
		return prefs.getString(key, "");
	}

	public void put(String key, String value) {
		// commit writes synchronously, so the value is stored by the time put returns; its boolean
		// result is ignored.
		prefs.edit().putString(key, value).commit();
	}

	/** 把文本保存为应用数据目录下的文件 */
	public boolean writeData(String name, String text) {
		try {
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			// Private mode replaces any existing file of that name instead of appending to it.
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/** 读取应用数据目录下的文件, 不存在时为null */
	public String readData(String name) {
		try {
			FileInputStream in = context.openFileInput(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 at end of file.
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException ex) {
			return null;
		}
	}

	/** 执行查询, args为?参数的JSON数组, 返回行对象的JSON数组 */
	public String query(String sql, String args) {
		try {
			Object[] values = bindArgs(args);
			String[] texts = new String[values.length];
			// rawQuery binds only strings, so each value is turned into text; for example, the
			// number 5 becomes "5".
			for (int i = 0; i < values.length; i++) texts[i] = String.valueOf(values[i]);
			Cursor cursor = db.rawQuery(sql, texts);
			JSONArray rows = new JSONArray();
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					int type = cursor.getType(i);
					// Each column keeps its SQLite type: null becomes JSON null, integer becomes
					// long, float becomes double, and anything else becomes text. A row might read
					// {"id":1,"name":"a"}.
					row.put(cursor.getColumnName(i), type == Cursor.FIELD_TYPE_NULL ? JSONObject.NULL
							: type == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i)
							: type == Cursor.FIELD_TYPE_FLOAT ? (Object) cursor.getDouble(i) : cursor.getString(i));
				}
				rows.put(row);
			}
			cursor.close();
			return rows.toString();
		} catch (Exception ex) {
			return ex.getMessage();
		}
	}

	/** 执行SQL语句, 成功返回"true", 否则返回错误信息 */
	public String execSql(String sql, String args) {
		try {
			db.execSQL(sql, bindArgs(args));
			return "true";
		} catch (Exception ex) {
			return ex.getMessage();
		}
	}

	private static Object[] bindArgs(String args) throws JSONException {
		// An empty args string means no arguments. JSON null entries become Java null, and other
		// entries keep the type org.json parsed them as.
		JSONArray array = new JSONArray(args.length() == 0 ? "[]" : args);
		Object[] values = new Object[array.length()];
		for (int i = 0; i < values.length; i++) values[i] = array.isNull(i) ? null : array.get(i);
		return values;
	}
}
