/*
 * Titles the screen with the name of the lib whose id is stored as current in the settings.
 */
package com.renmeren.kaoba.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;

/**
 * The current lib's home: shows its name as the title.
 */
public class HomeTabActivity extends Activity {

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, HomeTabActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExamLib lib = ExamDbHelper.getInstance().getDao()
				.getLib(PreferenceUtil.getInstance().getCurrentLibId());
		// getLib returns null when no lib is chosen (id -1) or the id has no row, and the screen
		// then keeps its default title.
		if (lib != null) {
			setTitle(lib.name);
		}
	}
}
