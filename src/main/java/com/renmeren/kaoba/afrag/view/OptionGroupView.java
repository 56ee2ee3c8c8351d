/*
 * A vertical list of up to maxRows answer rows separated by dividers, with a confirm button at the
 * end, all built once and reused. setOptions shows one row per non-empty option, labels the rows
 * A, B, C and so on, and maps each label to its row. OptionRow reports taps through onRowSelected
 * and onRowDeselected. Mode 0 submits on the first pick; other modes collect picks and submit on
 * confirm or on the first wrong pick. submitAnswer disables everything, may highlight the answers,
 * and reports to the listener; reset clears state for the next question.
 */
package com.renmeren.kaoba.afrag.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.zhisland.lib.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OptionGroupView extends LinearLayout implements View.OnClickListener,
		OptionRow.OnOptionRowListener {
	private static final String TAG = "optionview";

	/**
	 * Children are laid out as row, then divider and row 19 times, giving 39 children at indices 0
	 * to 38, then a divider and the button.
	 */
	private static int maxRows = 20;

	protected OnOptionListener listener;

	protected OptionRow[] rows;

	/**
	 * Expected labels; null until setOptions and again after reset.
	 */
	protected HashSet<String> answers;

	protected int answerMode;

	private TextView confirmButton;

	private boolean autoShowAnswer = true;

	private HashMap<String, OptionRow> rowMap;

	public interface OnOptionListener {

		void onAnswer(HashSet<String> set, boolean isRight, boolean userAction);
	}

	/**
	 * Created lazily by getSelected and set to null by reset.
	 */
	private HashSet<String> selected;

	public HashSet<String> getSelected() {
		if (selected == null) {
			selected = new HashSet<String>();
		}
		return selected;
	}

	public OptionGroupView(Context context, OnOptionListener listener) {
		super(context);
		this.listener = listener;
		this.setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		int hmargin = getResources().getDimensionPixelOffset(
				R.dimen.cat_list_item_margin);
		rowMap = new HashMap<String, OptionRow>(maxRows);
		rows = new OptionRow[maxRows];
		// The first row gets no leading divider, so dividers only sit between rows.
		rows[0] = new OptionRow(context, this);
		addRowWithMargin(rows[0], hmargin);
		for (int i = 1; i < maxRows; i++) {
			addRowWithMargin(createDivider(context), hmargin);
			rows[i] = new OptionRow(context, this);
			addRowWithMargin(rows[i], hmargin);
		}

		confirmButton = new TextView(context);
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setTextSize(16);
		confirmButton.setText("确定");
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setBackgroundResource(R.drawable.button_blue_selector);
		confirmButton.setOnClickListener(this);

		// Appended after the 39 row and divider children, so the index loop in setOptions never
		// hides them.
		addView(createDivider(context));
		addView(confirmButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public void setAutoShowAnswer(boolean autoShow) {
		this.autoShowAnswer = autoShow;
	}

	public void setOptions(String[] options, HashSet<String> answers,
			int answerMode) {
		if (options == null || options.length == 0) {
			return;
		}

		List<String> nonEmpty = new ArrayList<String>();
		for (String option : options) {
			if (!TextUtils.isEmpty(option)) {
				nonEmpty.add(option);
			}
		}
		// Empty options are dropped so labels stay contiguous: {"x", "", "y"} gives A for x and B
		// for y.
		options = nonEmpty.toArray(new String[0]);
		this.answers = answers;
		this.answerMode = answerMode;

		// n options need n rows plus n-1 dividers; 4 options show children 0 to 6 and hide 7 to
		// 38. With no non-empty option max is -1 and everything is hidden. Only the first 20
		// options get rows.
		int max = options.length * 2 - 1;

		for (int p = 0; p < maxRows * 2 - 1; p++) {
			View child = getChildAt(p);
			if (p < max) {
				child.setVisibility(View.VISIBLE);
			} else {
				child.setVisibility(View.GONE);
			}
		}

		for (int i = 0; i < maxRows && i < options.length; i++) {
			String option = options[i];
			String label = String.valueOf((char) ('A' + i));
			rowMap.put(label, rows[i]);
			rows[i].setOption(option, label);
		}

		if (answerMode == 1) {
			confirmButton.setVisibility(View.VISIBLE);
		} else {
			confirmButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRowSelected(OptionRow row, String label, boolean user) {
		// The state for a wrong pick: -1 when answers are shown automatically, otherwise 1, the
		// same as a right pick.
		int correctFlag = autoShowAnswer ? -1
				: 1;
		if (answerMode == 0) {
			// The selection is replaced, and it counts as right only if it equals the whole answer
			// set, so a question with two answers can never be right in this mode.
			getSelected().clear();
			getSelected().add(label);
			row.setState(answers.contains(label) ? 1
					: correctFlag);
			submitAnswer(getSelected().equals(answers), user);
		} else {
			// A right pick enables confirm; a wrong one submits false at once.
			getSelected().add(label);
			if (answers.contains(label)) {
				confirmButton.setEnabled(true);
				row.setState(1);
			} else {
				row.setState(correctFlag);
				confirmButton.setEnabled(false);
				submitAnswer(false, user);
			}
		}
	}

	@Override
	public void onRowDeselected(OptionRow row, String label) {
		// Confirm stays enabled while any pick remains.
		getSelected().remove(label);
		confirmButton.setEnabled(getSelected().size() > 0);
		row.setState(0);
	}

	@Override
	public void onClick(View v) {
		// Right only when the picks match the answers exactly, with no extras and none missing.
		submitAnswer(getSelected().equals(answers), true);
	}

	/**
	 * 提交答案，单选直接用，多选需要点击按钮提交
	 * 
	 * @param isRight
	 * @param user
	 */
	protected void submitAnswer(boolean isRight, boolean user) {
		// Disables all 20 rows, hidden ones included.
		confirmButton.setEnabled(false);
		for (OptionRow row : rows) {
			row.setEnabled(false);
		}

		// Answers are highlighted only after a wrong submission with autoShowAnswer on.
		if (!isRight && autoShowAnswer) {
			highlightAnswers(answers);
		}
		listener.onAnswer(selected, isRight, user);
	}

	/**
	 * 禁用所有选项并显示答案
	 */
	public void showAnswer() {
		confirmButton.setEnabled(false);
		for (OptionRow row : rows) {
			row.setEnabled(false);
		}

		highlightAnswers(answers);
	}

	/**
	 * Gives the answers that were not picked state 1 or 0; labels with no mapped row are skipped.
	 */
	public void markUnselectedAnswers(boolean rightState) {
		if (answers != null) {
			Set<String> unselected = new HashSet<String>(answers);
			unselected.removeAll(getSelected());
			for (String label : unselected) {
				OptionRow row = rowMap.get(label);
				if (row != null) {
					row.setState(rightState ? 1
							: 0);
				}
			}
		}
	}

	/**
	 * 回放时候显示 答案
	 * 
	 * @param choices
	 *            所有的选项
	 */
	public void showChoices(HashSet<String> choices) {
		MLog.log(TAG, "show mChoices: " + choices);
		for (String choice : choices) {
			OptionRow row = rowMap.get(choice);
			if (row != null) {
				row.select(false);
			}
		}
		// In mode 1 the replayed picks are scored and submitted at once, marked as not coming from
		// the user.
		if (answerMode == 1) {
			submitAnswer(getSelected().equals(answers), false);
		}
	}

	/**
	 * Every answer gets state 1.
	 */
	private void highlightAnswers(HashSet<String> answers) {
		for (String answer : answers) {
			OptionRow row = rowMap.get(answer);
			if (row != null) {
				row.setState(1);
			}
		}
	}

	/**
	 * Makes confirm visible whatever the mode; the next setOptions hides it again unless
	 * answerMode is 1.
	 */
	public void reset() {
		for (OptionRow row : rows) {
			row.reset();
		}
		rowMap.clear();
		confirmButton.setEnabled(true);
		confirmButton.setVisibility(View.VISIBLE);
		answers = null;
		selected = null;
	}

	/**
	 * Reuses existing params by casting them to LinearLayout params, so a view passed in must
	 * already hold that type or none; only the left margin is set.
	 */
	private void addRowWithMargin(View v, int hMargin) {
		LayoutParams p;
		if (v.getLayoutParams() != null) {
			p = (LayoutParams) v.getLayoutParams();
		} else {
			p = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		p.leftMargin = hMargin;
		addView(v, p);
	}

	private View createDivider(Context context) {
		View v = new View(context);
		v.setBackgroundResource(R.color.divider_color);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelOffset(
						R.dimen.cat_list_item_div));
		v.setLayoutParams(params);
		return v;
	}
}
