/*
 * Hosts the side menu built by ViewMenuHolder, stops the menu's observers on destroy, and shares
 * the current lib's name through a chooser.
 */
package com.renmeren.kaoba.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.afrag.ViewMenuHolder;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;

/**
 * The launcher: the side menu is its content.
 */
public class MainActivity extends Activity {

	private ViewMenuHolder menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler is created on the main thread in onCreate, so it posts to the main looper.
		menu = new ViewMenuHolder(this, new Handler());
		setContentView(menu.getView());
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy keeps later lib and loader notifications from
		// reaching a destroyed menu, as the menu test checks.
		menu.unregisterObservers();
		super.onDestroy();
	}

	/**
	 * Shares the current lib's name, if a lib is chosen.
	 */
	public void shareTiku() {
		ExamLib lib = ExamDbHelper.getInstance().getDao().getLib(PreferenceUtil.getInstance().getCurrentLibId());
		if (lib == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, lib.name);
		startActivity(Intent.createChooser(intent, "分享题库"));
	}
}
