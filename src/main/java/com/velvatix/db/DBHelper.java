package com.velvatix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velvatix.app.ATXLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stores JSON objects as rows of one table, one text column per key. The table and its columns
 * are made from the keys of the objects given, and a where clause is run as the caller wrote it.
 */
public class DBHelper {

	private static final String DATABASE_NAME = "radiotv.db";
	private static final Object LOCK = new Object();

	private final Context context;
	private final String table;
	private final JSONArray jarray;

	public DBHelper(Context context, String table, JSONArray jarray) {
		this.context = context;
		this.table = table;
		this.jarray = jarray;
	}

	/**
	 * Creates the table, or adds the columns it lacks, for every key of the objects given.
	 */
	public void createTable() {
		synchronized (LOCK) {
			SQLiteDatabase db = open();
			try {
				createColumns(db);
			} catch (SQLException e) {
				ATXLog.addError(e.toString());
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Inserts every object given as a row, with its values bound.
	 */
	public void addRecord() {
		synchronized (LOCK) {
			SQLiteDatabase db = open();
			try {
				createColumns(db);
				for (int i = 0; jarray != null && i < jarray.length(); i++) {
					JSONObject jb = jarray.optJSONObject(i);
					if (jb == null)
						continue;
					ContentValues values = new ContentValues();
					Iterator<String> keys = jb.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						if (jb.isNull(key))
							values.putNull(quote(key));
						else
							values.put(quote(key), jb.optString(key));
					}
					db.insertOrThrow(quote(table), null, values);
				}
			} catch (SQLException e) {
				ATXLog.addError(e.toString());
			} finally {
				db.close();
			}
		}
	}

	/**
	 * The rows that match the where clause, or an empty array when there are none or the table or
	 * a column is not there yet.
	 */
	public JSONArray getRecord(String where) {
		JSONArray rows = new JSONArray();
		synchronized (LOCK) {
			SQLiteDatabase db = open();
			Cursor cursor = null;
			try {
				cursor = db.query(quote(table), null, where, null, null, null, null);
				while (cursor.moveToNext()) {
					JSONObject row = new JSONObject();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						if (!cursor.isNull(i))
							row.put(cursor.getColumnName(i), cursor.getString(i));
					}
					rows.put(row);
				}
			} catch (SQLException e) {
				ATXLog.addError(e.toString());
			} catch (JSONException e) {
				ATXLog.addError(e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
				db.close();
			}
		}
		return rows;
	}

	public JSONArray getAllRecord() {
		return getRecord(null);
	}

	/**
	 * Deletes the rows that match the where clause.
	 */
	public void deleteCategory(String where) {
		synchronized (LOCK) {
			SQLiteDatabase db = open();
			try {
				db.delete(quote(table), where, null);
			} catch (SQLException e) {
				ATXLog.addError(e.toString());
			} finally {
				db.close();
			}
		}
	}

	private SQLiteDatabase open() {
		return context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}

	private void createColumns(SQLiteDatabase db) {
		List<String> wanted = new ArrayList<String>();
		for (int i = 0; jarray != null && i < jarray.length(); i++) {
			JSONObject jb = jarray.optJSONObject(i);
			if (jb == null)
				continue;
			Iterator<String> keys = jb.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!wanted.contains(key))
					wanted.add(key);
			}
		}
		if (wanted.isEmpty())
			return;
		List<String> present = new ArrayList<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
		while (cursor.moveToNext())
			present.add(cursor.getString(cursor.getColumnIndex("name")));
		cursor.close();
		if (present.isEmpty()) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + quote(table) + " (");
			for (int i = 0; i < wanted.size(); i++)
				sql.append(i == 0 ? "" : ", ").append(quote(wanted.get(i))).append(" TEXT");
			db.execSQL(sql.append(")").toString());
		} else {
			for (String key : wanted) {
				if (!present.contains(key))
					db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(key) + " TEXT");
			}
		}
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
