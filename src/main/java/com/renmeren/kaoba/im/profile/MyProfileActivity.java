/*
 * Titles the screen with the stored display name, which is empty when none has been saved.
 */
package com.renmeren.kaoba.im.profile;

import android.app.Activity;
import android.os.Bundle;

import com.renmeren.kaoba.afrag.PreferenceUtil;

/**
 * The user's profile: shows the display name.
 */
public class MyProfileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(PreferenceUtil.getInstance().getDisplayName());
	}
}
