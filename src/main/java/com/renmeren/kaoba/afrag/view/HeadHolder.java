/*
 * Inflates the practice header and shows a position as a number over a total, plus a title. For
 * example setData(3, 20, t) shows "3" and "/20". clearNumber blanks only the number.
 */
package com.renmeren.kaoba.afrag.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renmeren.kaoba.R;

public class HeadHolder
{

	private final View rootView;
	private final TextView numberText;
	private final TextView totalText;
	private final TextView titleText;

	public HeadHolder(Context context)
	{
		rootView = LayoutInflater.from(context).inflate(R.layout.frag_practiese_head, null);
		numberText = rootView.findViewById(R.id.tv_number);
		totalText = rootView.findViewById(R.id.tv_total);
		titleText=rootView.findViewById(R.id.tv_title);
	}
	
	public View getView()
	{
		return rootView;
	}
	
	public void setData(int current, int total, String title)
	{
		numberText.setText(current + "");
		totalText.setText("/" + total);
		titleText.setText(title);
	}
	
	public void clearNumber()
	{
		numberText.setText(null);
	}
}
