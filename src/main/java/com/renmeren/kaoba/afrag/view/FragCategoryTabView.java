/*
 * Inflates a titled table into the given container and fills it with tappable category labels laid
 * out in rows. populate picks either the hot categories (categoryId -1) or the subcategories of
 * the given category. It works out how many cells fit per row from the screen width and a measured
 * item width, then builds the rows with createItemView. Each item carries its ExamCategory as a
 * tag, and onClick reads it back to open FragLibList for that category.
 */
package com.renmeren.kaoba.afrag.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.FragLibList;
import com.renmeren.kaoba.datacache.CategoryDbHelper;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamCategory;
import com.zhisland.lib.util.DensityUtil;

import java.util.List;

/**
 * 类别页面的view,添加到container中
 */
public class FragCategoryTabView implements View.OnClickListener
{
	private TableLayout table;
	private TextView titleView;
	/**
	 * The 200dp start value is replaced in the constructor by measureItemWidth.
	 */
	private int		 itemWidth  = DensityUtil.dip2px(200);
	private int		 itemHeight = DensityUtil.dip2px(70);
	private Context context;
	private View container;
	
	public FragCategoryTabView(Context c, LinearLayout container)
	{
		this.context = c;
		this.container = container;
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		table = (TableLayout) inflater.inflate(R.layout.frag_item_category_tab,null);
		titleView = table.findViewById(R.id.lib_tab_title);
		// The table is attached at construction, before populate adds any rows.
		container.addView(table);
		// The nominal cell width is the width of the please_choose string drawn at 15sp.
		itemWidth = measureItemWidth();
	}
	
	/**
	 * 根据类别，写入内容 横向填满，每行: 向下取整(屏幕宽度/item宽)个
	 * 
	 * @param cat
	 */
	public void populate(ExamCategory cat)
	{
		titleView.setText(cat.getTitle());
		List<ExamCategory> categories;
		// Screen width minus 20dp, which leaves 10dp on each side.
		int width = DensityUtil.getScreenWidth() - DensityUtil.dip2px(20);// 上下左右10像素间距
		if (cat.categoryId == -1L)
		{ // 为最热分类时，没有cat_id,第一个标签为最热
			categories = ExamDbHelper.getInstance().getDao().getHotCategories();
		} else
		{
			categories = CategoryDbHelper.getInstance().getDao().getSubCategories(cat.categoryId);
		}
		// Integer division rounds down. For example, width 1060 and itemWidth 300 give
		// capacity 3 and iwidth 353.
		int capacity = width / itemWidth;// 每行填充capacity个
		// Spreads the width left over after capacity cells evenly across them.
		int iwidth = width / capacity;
		// A row is committed when a new one is needed and after the last item, so 7 items at
		// capacity 3 give rows of 3, 3 and 1; an empty list adds no row.
		TableRow row = new TableRow(context);
		for (int i = 0; i < categories.size(); i++)
		{
			if(i != 0 && i % capacity == 0)
			{
				table.addView(row);
				row = new TableRow(context);
			}
			row.addView(createItemView(categories.get(i), iwidth));
			if(i == categories.size() - 1 )
			{
				table.addView(row);
			}
		}
	}
	
	/**
	 * 根据宽度w创建分类item
	 * 
	 * @param category
	 * @param w
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public View createItemView(ExamCategory category, int w)
	{
		TextView item = new TextView(context);
		item.setBackgroundColor(context.getResources().getColor(R.color.categroy_bg_grey));
		item.setTextColor(context.getResources().getColor(R.color.tab_text_blue));
		item.setSingleLine(true);
		item.setGravity(Gravity.CENTER);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		item.setEllipsize(TextUtils.TruncateAt.END);
		item.setText(category.getTitle());
		item.setPadding(0, DensityUtil.dip2px(5), 0, DensityUtil.dip2px(5));
		// The cell is w minus 10dp wide with 5dp margins on each side, so each item takes exactly
		// w across.
		TableRow.LayoutParams params = new TableRow.LayoutParams(w-DensityUtil.dip2px(10), TableRow.LayoutParams.WRAP_CONTENT);
		params.leftMargin = params.rightMargin = DensityUtil.dip2px(5);
		params.topMargin = params.bottomMargin = DensityUtil.dip2px(5);
		item.setLayoutParams(params);
		
		// onClick gets the category back from this tag.
		item.setTag(category);
		item.setOnClickListener(this);
		return item;
	}
	
	public int measureItemWidth()
	{
		TextView item = new TextView(context);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// measureText returns a float, which the cast truncates.
		return (int) item.getPaint().measureText(context.getResources().getString(R.string.please_choose)); 
	}
	
	/**
	 * 显示分类考吧
	 */
	@Override
	public void onClick(View v)
	{
		Object object = v.getTag();
		if (object != null && object instanceof ExamCategory)
		{
			ExamCategory category =  (ExamCategory) object;
			// Opens the lib list titled by the category, with a new CatLibListener and an empty
			// string.
			FragLibList.launch(context, category.title, new FragLibList.CatLibListener(), "", category.categoryId);
		}
	}
}
