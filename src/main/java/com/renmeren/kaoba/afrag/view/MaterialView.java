/*
 * A collapsible panel that renders HTML material into a TextView, starting collapsed at height 0.
 * setHtml turns relative image sources into absolute addresses and records an image size from the
 * markup. It then parses the HTML on a background thread, where MaterialViewImageGetter fetches
 * the images, and posts the result to the text view through handler. Tapping the panel animates
 * the text between 0 and its measured full height. The Boolean tag on toggleIcon holds the
 * expanded state.
 */
package com.renmeren.kaoba.afrag.view;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 材料内容区域，点击展开/收起
 */
public class MaterialView extends RelativeLayout implements View.OnClickListener {
	
	ImageView toggleIcon;
	
	TextView contentView;
	
	String html = "";
	
	/**
	 * Created on the constructing thread, so posted text updates run on that thread.
	 */
	Handler handler = new MaterialViewHandler(this);
	
	/**
	 * Read by MaterialViewImageGetter to size every drawable; both stay 0 until setHtml finds a
	 * value.
	 */
	int imageWidth;
	int imageHeight;
	
	final Html.ImageGetter imageGetter = new MaterialViewImageGetter(this);
			
	public MaterialView(Context context) {
		super(context);
		inflate(context, R.layout.frag_test_main_material, this);
		toggleIcon = this.findViewById(R.id.tv_icon);
		contentView = this.findViewById(R.id.tv_content);
		// Height 0 is the collapsed state, and it matches the false tag set below.
		contentView.getLayoutParams().height = 0;
		toggleIcon.setTag(false);
		setOnClickListener(this);
		this.setClickable(true);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}
	
	/**
	 * 设置html，相对路径的图片补全为完整地址
	 * 
	 * @param html
	 */
	public void setHtml(String html)
	{
		try
		{
			// The lookbehind matches right after src=" and the lookahead skips values starting
			// with http, so src="a/b.png" gets the base address inserted before a/b.png.
			this.html = html.replaceAll("(?<=(src=\"))(?!(http))", "http://www.exam-files.example/static/download/qbank/");
			Pattern p = Pattern.compile("width=\"(\\d+)");
			Matcher m = p.matcher(this.html);
			// Only the last width and height found are kept, and every image uses that size. Only
			// the leading digits count, so "20px" gives 20.
			while (m.find())
			{
				imageWidth = Integer.parseInt(m.group(1));
			}
			p = Pattern.compile("height=\"(\\d+)");
			m = p.matcher(this.html);
			while (m.find())
			{
				imageHeight = Integer.parseInt(m.group(1));
			}
			// Html.fromHtml calls the image getter, which downloads images synchronously, so
			// parsing runs off the view's thread and only setText is posted back.
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					final Spanned spanned = Html.fromHtml(MaterialView.this.html, imageGetter, null);
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							contentView.setText(spanned);
						}
					});
				}
			}).start();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * 点击展开/收起内容区域
	 */
	@Override
	public void onClick(View v)
	{
		toggleExpanded();
	}
	
	/**
	 * 展开/收起区域以及图标
	 */
	private void toggleExpanded()
	{
		// Animates from the current measured height to 0 or to the full content height. The tag
		// flips first. onAnimationEnd then sets the icon from the tag and re-enables clicks, so taps during the
		// animation are ignored.
		final ViewGroup.LayoutParams params = contentView.getLayoutParams();
		int fromHeight = contentView.getMeasuredHeight();
		int endHeight = 0;
		boolean expanded = (boolean) toggleIcon.getTag();
		if(expanded)
		{ // 为选中的话，点击则关闭
			endHeight = 0;
			toggleIcon.setTag(false);
		}else 
		{
			toggleIcon.setTag(true);
			endHeight = measureContentHeight();
		}
		this.setEnabled(false);
		ValueAnimator animator = ValueAnimator.ofInt(fromHeight, endHeight);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				params.height = (Integer) animation.getAnimatedValue();
				contentView.setLayoutParams(params);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation){}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				boolean expanded = (boolean) toggleIcon.getTag();
				toggleIcon.setImageResource(expanded?R.drawable.ico_answer_fold:R.drawable.ico_answer_unfold);
				MaterialView.this.setEnabled(true);
			}
			
			@Override
			public void onAnimationCancel(Animator animation){}
			
			@Override
			public void onAnimationRepeat(Animator animation){}
		});
		animator.setDuration(300);
		animator.start();
	}
	
	/**
	 * 测量TextView高度
	 * @return
	 */
	private int measureContentHeight()
	{
		// Switches the height to WRAP_CONTENT and measures at the current width, capped at 10000
		// pixels; the animator then overwrites the height on every frame.
		int width = contentView.getMeasuredWidth();
		contentView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		int widthSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(10000,MeasureSpec.AT_MOST);
		contentView.measure(widthSpec, heightSpec);
		return contentView.getMeasuredHeight();
	}
	
	/**
	 * 收起文本区域
	 */
	public void collapse()
	{
		// Sets the height to 0 at once, without animation.
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		params.height = 0;
		contentView.setLayoutParams(params);
	}
	
}
