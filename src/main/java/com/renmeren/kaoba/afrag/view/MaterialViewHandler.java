/*
 * A Handler on the constructing thread's looper that keeps a MaterialView reference and passes
 * messages to the default handling.
 */
package com.renmeren.kaoba.afrag.view;

import android.os.Handler;
import android.os.Message;

class MaterialViewHandler extends Handler
{
	final MaterialView materialView;

	MaterialViewHandler(MaterialView materialView)
	{
		super();
		this.materialView = materialView;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
	}
}
