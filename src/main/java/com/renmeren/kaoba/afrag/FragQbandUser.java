/*
 * Opened with a lib's name and id as extras; it titles itself with the name and leaves lib_id
 * unread.
 */
package com.renmeren.kaoba.afrag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A lib's users: shows the lib's name.
 */
public class FragQbandUser extends Activity {

	public static void launch(Activity activity, String name, long libId) {
		activity.startActivity(new Intent(activity, FragQbandUser.class).putExtra("name", name)
				.putExtra("lib_id", libId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("name"));
	}
}
