/*
 * Starts a lib list with title, listener, keyword and category id extras; the screen itself reads
 * only the title.
 */
package com.renmeren.kaoba.afrag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * The libs of a category: shows its title.
 */
public class FragLibList extends Activity {

	/**
	 * Empty and Serializable, so an instance can travel as an intent extra.
	 */
	public static class CatLibListener implements Serializable {
	}

	/**
	 * categoryId is stored under category_id and is read back with getLongExtra.
	 */
	public static void launch(Context context, String title, CatLibListener listener, String keyword,
			long categoryId) {
		context.startActivity(new Intent(context, FragLibList.class).putExtra("title", title)
				.putExtra("listener", listener).putExtra("keyword", keyword)
				.putExtra("category_id", categoryId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
	}
}
