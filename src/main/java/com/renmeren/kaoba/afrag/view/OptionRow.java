/*
 * A text row that shows a label and an option, toggles its selected state on taps and reports each
 * change to a listener. Its background is set from outside by setState and cleared by reset.
 */
package com.renmeren.kaoba.afrag.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zhisland.lib.util.DensityUtil;

/**
 * One row of OptionGroupView: shows "A. option", is picked and unpicked by taps, and is coloured
 * by its state.
 */
public class OptionRow extends TextView implements View.OnClickListener {

	/**
	 * user is true for taps and false when code calls select(false).
	 */
	public interface OnOptionRowListener {

		void onRowSelected(OptionRow row, String label, boolean user);

		void onRowDeselected(OptionRow row, String label);
	}

	private final OnOptionRowListener listener;

	private String label;

	public OptionRow(Context context, OnOptionRowListener listener) {
		super(context);
		this.listener = listener;
		setTextSize(16);
		setPadding(0, DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10));
		setOnClickListener(this);
	}

	/**
	 * Label B with option 5 gives the text "B. 5"; the label alone is what the listener calls
	 * report.
	 */
	public void setOption(String option, String label) {
		this.label = label;
		setText(label + ". " + option);
	}

	/**
	 * A tap picks an unpicked row and unpicks a picked one. A disabled row ignores it.
	 */
	@Override
	public void onClick(View v) {
		if (!isEnabled()) {
			return;
		}
		if (isSelected()) {
			setSelected(false);
			listener.onRowDeselected(this, label);
		} else {
			select(true);
		}
	}

	/**
	 * Calling this on a row that is already selected reports it again, because the prior state is
	 * not checked.
	 */
	public void select(boolean user) {
		setSelected(true);
		listener.onRowSelected(this, label, user);
	}

	/**
	 * 0 plain, 1 right, -1 wrong.
	 */
	public void setState(int state) {
		// Any state other than 1 or -1 counts as plain and clears the background.
		setBackgroundColor(state == 1 ? 0xFFA5D6A7 : state == -1 ? 0xFFEF9A9A : Color.TRANSPARENT);
	}

	public void reset() {
		// Clears the selection without calling onRowDeselected, so the listener is not told.
		setSelected(false);
		setState(0);
		setEnabled(true);
	}
}
