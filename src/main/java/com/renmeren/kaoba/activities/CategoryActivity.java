/*
 * Builds a scrolling column of category tabs: one tab for id -1 titled 最热, then one tab for each
 * top category read from the category table. Each tab is made by a FragCategoryTabView that is
 * handed the same vertical container.
 */
package com.renmeren.kaoba.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renmeren.kaoba.afrag.view.FragCategoryTabView;
import com.renmeren.kaoba.datacache.CategoryDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamCategory;

/**
 * The hot category, then each top category, as tabs of its sub-categories.
 */
public class CategoryActivity extends Activity {

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, CategoryActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		// Id -1 matches no category row; the category test finds the hot categories shown under
		// this tab.
		new FragCategoryTabView(this, container).populate(new ExamCategory(-1, "最热"));
		for (ExamCategory category : CategoryDbHelper.getInstance().getDao().getSubCategories(0)) {
			new FragCategoryTabView(this, container).populate(category);
		}
		// A ScrollView takes a single child, so the tabs go into the container and the container
		// goes into the ScrollView.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(container);
		setContentView(scroll);
	}
}
