/*
 * Reads and writes the app's settings in the shared-preferences file kaoba, reopened from the
 * current application on every call instead of being cached.
 */
package com.renmeren.kaoba.afrag;

import android.content.SharedPreferences;

import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.datacache.dto.ExamLib;

/**
 * The app's settings. Sign-in, which is not in this code, writes the avatar url and display name.
 */
public class PreferenceUtil {

	private static final PreferenceUtil instance = new PreferenceUtil();

	public static PreferenceUtil getInstance() {
		return instance;
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE. Going through KBApplication on each call means the settings
	 * always follow the current application object.
	 */
	private SharedPreferences prefs() {
		return KBApplication.getInstance().getSharedPreferences("kaoba", 0);
	}

	public String getAvatarUrl() {
		// Empty string when no avatar url has been stored.
		return prefs().getString("avatar_url", "");
	}

	public String getDisplayName() {
		return prefs().getString("display_name", "");
	}

	/**
	 * -1 when no lib is chosen.
	 */
	public long getCurrentLibId() {
		return prefs().getLong("lib_id", -1);
	}

	public void setCurrentLib(ExamLib lib) {
		// commit writes synchronously, so a getCurrentLibId call right after it sees the new id.
		prefs().edit().putLong("lib_id", lib.lib_id).commit();
	}

	/**
	 * Where the update and offline download fetch a lib's questions.
	 */
	public String getQbankUrl() {
		return prefs().getString("qbank_url", "http://www.exam-files.example/static/download/qbank/");
	}
}
