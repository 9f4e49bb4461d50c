/*
 * Reads and updates the questions table through a SqliteHelper, closing the helper after each call
 * so that no database stays open between calls.
 */
package com.syteza.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDataSource {
	private final SqliteHelper helper;

	public MyDataSource(Context context) {
		helper = new SqliteHelper(context);
	}

	// One map a question, column name to value as text, ordered by id
	public ArrayList<HashMap<String, String>> getquestionslist() {
		ArrayList<HashMap<String, String>> questionslist = new ArrayList<HashMap<String, String>>();
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT * FROM questions ORDER BY id", null);
		while (cursor.moveToNext()) {
			HashMap<String, String> question = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// getString turns integers into text, so solved reads as "0" or "1", and callers
				// compare it with "1".
				question.put(cursor.getColumnName(i), cursor.getString(i));
			}
			questionslist.add(question);
		}
		cursor.close();
		// The helper reopens on the next call, so each call sees the database file as it is at
		// that moment.
		helper.close();
		return questionslist;
	}

	public void setsolved(String id) {
		helper.setsolved(id);
		helper.close();
	}
}
