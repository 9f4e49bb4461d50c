/*
 * Opens the app's questions database under a fixed name at schema version 1 and creates the
 * questions table when it is absent. It can also replace the whole database file with a downloaded
 * one. That replacement is a raw byte copy, so the caller passes in the rows read beforehand to
 * carry the solved flags across.
 */
package com.syteza.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

// The app's questions database
public class SqliteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "CYGdatabase";
	private final Context context;

	public SqliteHelper(Context context) {
		// Version 1 with an empty onUpgrade means the schema is never migrated; new content
		// arrives as a whole file instead.
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A downloaded database holds the table already
		db.execSQL("CREATE TABLE IF NOT EXISTS questions (id INTEGER PRIMARY KEY, "
				+ "questionimage TEXT, answer TEXT, solved INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void deletedatabase() {
		// Closed first so that no open connection holds the file while it is deleted.
		close();
		context.deleteDatabase(DATABASE_NAME);
	}

	// Makes the file at path the app's database, then marks solved again each
	// question of questionslist (the rows before the update) that was solved
	public void copyDataBasefromsdcard(String path,
			ArrayList<HashMap<String, String>> questionslist, String imageprefixpath)
			throws IOException {
		InputStream in = new FileInputStream(path);
		// getDatabasePath gives the same file the helper opens by name, so the copy replaces the
		// database in place.
		OutputStream out = new FileOutputStream(context.getDatabasePath(DATABASE_NAME));
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		// Restores progress by id: for example, an old row with id "2" and solved "1" runs the
		// update for id 2 on the new file, while ids absent from the new file update nothing.
		for (HashMap<String, String> question : questionslist) {
			if ("1".equals(question.get("solved"))) {
				setsolved(question.get("id"));
			}
		}
		// Closed so that the next reader opens the new file.
		close();
	}

	void setsolved(String id) {
		// The id is bound as a parameter, not spliced into the SQL; the caller closes the helper
		// afterwards.
		getWritableDatabase().execSQL("UPDATE questions SET solved = 1 WHERE id = ?",
				new Object[] { id });
	}
}
