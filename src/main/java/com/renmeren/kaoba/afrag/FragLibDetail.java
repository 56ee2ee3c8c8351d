/*
 * Takes a lib passed whole as a Serializable extra and titles the screen with its name.
 */
package com.renmeren.kaoba.afrag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renmeren.kaoba.datacache.dto.ExamLib;

/**
 * A lib's statistics: shows its name.
 */
public class FragLibDetail extends Activity {

	public static void launch(Activity activity, ExamLib lib) {
		if (lib != null) {
			activity.startActivity(new Intent(activity, FragLibDetail.class).putExtra("lib", lib));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name comes from the copy in the intent, so it is the lib as it was when launch was
		// called.
		setTitle(((ExamLib) getIntent().getSerializableExtra("lib")).name);
	}
}
