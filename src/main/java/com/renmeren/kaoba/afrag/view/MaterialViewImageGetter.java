/*
 * Loads each HTML image source by opening its URL stream and decoding it into a Drawable, sized to
 * the MaterialView's recorded imageWidth and imageHeight. Any error, or content that cannot be
 * decoded, returns null.
 */
package com.renmeren.kaoba.afrag.view;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.InputStream;
import java.net.URL;

class MaterialViewImageGetter implements Html.ImageGetter {
	
	final MaterialView materialView;
	
	MaterialViewImageGetter(MaterialView materialView) {
		this.materialView = materialView;
	}
	
	@Override
	public Drawable getDrawable(String source) {
		Drawable d = null;
		try
		{
			URL url = new URL(source);
			// The stream is closed by try-with-resources even when decoding throws.
			try (InputStream in = url.openStream()) {
				d = Drawable.createFromStream(in, "");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		// 内容无法解码为图片时返回null
		if (d == null)
		{
			return null;
		}
		d.setBounds(0, 0, materialView.imageWidth, materialView.imageHeight);  
		return d;
	}
}
