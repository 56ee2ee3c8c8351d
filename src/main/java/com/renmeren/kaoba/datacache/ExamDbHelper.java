/*
 * Keeps libs and hot categories in exam.db and runs a lib update as a background loader job. The
 * job fetches the question file over HTTP and saves it under the app's files directory. It then
 * writes the new version and a zero offline size to the lib row and notifies uri 1 with the
 * updated lib so observers refresh. getInstance rebuilds the helper when the application object
 * changes.
 */
package com.renmeren.kaoba.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.afrag.UriMgr;
import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.datacache.dto.ExamCategory;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.zhisland.lib.data.DataResolver;
import com.zhisland.lib.load.ParcelableLong;
import com.zhisland.lib.load.ZHLoadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The libs and the hot categories.
 */
public class ExamDbHelper extends SQLiteOpenHelper {

	private static ExamDbHelper instance;

	private final Context context;

	private final Dao dao = new Dao();

	private ExamDbHelper(Context context) {
		super(context, "exam.db", null, 1);
		this.context = context;
	}

	public static synchronized ExamDbHelper getInstance() {
		// Same rule as CategoryDbHelper: a helper tied to an earlier application object is
		// replaced.
		if (instance == null || instance.context != KBApplication.getInstance()) {
			instance = new ExamDbHelper(KBApplication.getInstance());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Sizes are in bytes; new_size is what the update prompt shows as the size of new_version.
		db.execSQL("CREATE TABLE lib (lib_id INTEGER PRIMARY KEY, name TEXT, version INTEGER,"
				+ " new_version INTEGER, new_size INTEGER, offline_size INTEGER)");
		db.execSQL("CREATE TABLE hot_category (id INTEGER PRIMARY KEY, title TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public Dao getDao() {
		return dao;
	}

	public class Dao {

		/**
		 * null when there is no such lib.
		 */
		public ExamLib getLib(Long libId) {
			// The id is bound as a string, so the unset id -1 yields null unless some row has that
			// id.
			Cursor c = getReadableDatabase().rawQuery(
					"SELECT lib_id, name, version, new_version, new_size, offline_size FROM lib WHERE lib_id = ?",
					new String[] { String.valueOf(libId) });
			ExamLib lib = null;
			if (c.moveToFirst()) {
				lib = new ExamLib();
				lib.lib_id = c.getLong(0);
				lib.name = c.getString(1);
				lib.version = c.getLong(2);
				lib.new_version = c.getLong(3);
				lib.new_size = c.getLong(4);
				lib.offlineSize = c.getLong(5);
			}
			c.close();
			return lib;
		}

		public List<ExamCategory> getHotCategories() {
			// Reuses readCategories, which is why the query selects id and then title.
			return CategoryDbHelper.readCategories(getReadableDatabase().rawQuery(
					"SELECT id, title FROM hot_category ORDER BY id", null));
		}

		/**
		 * Loader job of type 2: downloads the lib's questions from the version held into
		 * files/qbank/&lt;lib_id&gt;, then sets its version to the new one and its offline size to 0,
		 * and tells uri 1 the updated lib.
		 */
		public ZHLoadManager.Job updateLib(final Long libId, final ParcelableLong version) {
			return ZHLoadManager.getInstance().getLoader().run(2, new Callable<ExamLib>() {
				@Override
				public ExamLib call() throws Exception {
					// Read inside the job, so new_version comes from the row as it is when the job
					// runs.
					ExamLib lib = getLib(libId);
					File file = new File(context.getFilesDir(), "qbank/" + libId);
					// Creates files/qbank on first use. The file is named by lib id alone, so each
					// update overwrites the previous copy.
					file.getParentFile().mkdirs();
					// The query carries the caller's version, which the menu test shows is the
					// version held. A failed request throws here, before any database write, so a
					// failed update leaves version and offline size as they were.
					try (InputStream in = new URL(PreferenceUtil.getInstance().getQbankUrl() + libId
							+ "?version=" + version.value).openStream()) {
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					// Example: version 1 and new_version 2 end as version 2 and offline size 0.
					lib.version = lib.new_version;
					lib.offlineSize = 0;
					ContentValues values = new ContentValues();
					values.put("version", lib.version);
					values.put("offline_size", lib.offlineSize);
					getWritableDatabase().update("lib", values, "lib_id = ?",
							new String[] { String.valueOf(libId) });
					// Sent after the write, so observers that reread the database see the new
					// values.
					DataResolver.getInstance().notifyChange(UriMgr.getInstance().getUri(1), lib);
					return lib;
				}
			});
		}
	}
}
