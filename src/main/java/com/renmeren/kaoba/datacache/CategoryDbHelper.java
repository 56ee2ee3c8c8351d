/*
 * Opens category.db, whose category table links each row to its parent, and its Dao returns the
 * children of a parent as ExamCategory objects. readCategories is also used by ExamDbHelper to
 * read the hot list.
 */
package com.renmeren.kaoba.datacache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.datacache.dto.ExamCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The category tree: top categories have parent id 0.
 */
public class CategoryDbHelper extends SQLiteOpenHelper {

	private static CategoryDbHelper instance;

	private final Context context;

	private final Dao dao = new Dao();

	private CategoryDbHelper(Context context) {
		super(context, "category.db", null, 1);
		this.context = context;
	}

	public static synchronized CategoryDbHelper getInstance() {
		// The helper is rebuilt when the application object has changed, so a helper bound to an
		// earlier context is not reused.
		if (instance == null || instance.context != KBApplication.getInstance()) {
			instance = new CategoryDbHelper(KBApplication.getInstance());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE category (id INTEGER PRIMARY KEY, parent_id INTEGER, title TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public Dao getDao() {
		return dao;
	}

	/**
	 * Reads id and title of each row, then closes the cursor.
	 */
	static List<ExamCategory> readCategories(Cursor c) {
		// Expects id in column 0 and title in column 1, so every query passed here must select
		// them in that order. An empty cursor gives an empty list.
		List<ExamCategory> list = new ArrayList<ExamCategory>();
		while (c.moveToNext()) {
			list.add(new ExamCategory(c.getLong(0), c.getString(1)));
		}
		c.close();
		return list;
	}

	public class Dao {

		/**
		 * Parent 0 gives the top categories, and rows come in id order. Dao is an inner class, so
		 * it reads through the enclosing helper's database.
		 */
		public List<ExamCategory> getSubCategories(long parentId) {
			return readCategories(getReadableDatabase().rawQuery(
					"SELECT id, title FROM category WHERE parent_id = ? ORDER BY id",
					new String[] { String.valueOf(parentId) }));
		}
	}
}
