/*
 * Builds a row of clickable tabs inside a LinearLayout found in an Activity and tracks which tab
 * is selected. Each add call creates a vertical cell holding a main title and an optional second
 * title. It records the views in three index-aligned lists, plus an Item with the tab's color and
 * drawable resources, and tags the cell with its index. A click on a cell, or a direct
 * setMyTabPosition call, repaints every enabled tab to its normal look, paints the chosen one as
 * selected and then reports the index to the OnClickListener, which must be set beforehand.
 */
package cn.quaberel.comic.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaberel.comic.R;

import java.util.ArrayList;

public class MyTab {
	public static final int STYLE_TAB = 1;
	public static final int STYLE_TABBUTTON = 2;
	LinearLayout ll;
	int myTabPosition;
    ArrayList<Item> arrItem;
	public interface OnClickListener {
		public void onClick(int position);
	}
	OnClickListener listener;
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}
	/**
	 * Calls the listener directly; with no listener set this throws a NullPointerException, so
	 * setOnClickListener has to come before any click or setMyTabPosition call.
	 */
	public void click(int position){
		listener.onClick(position);
	}
	public ArrayList<LinearLayout> arrSmallLL;
	public ArrayList<TextView> arrTabTitle1;
	public ArrayList<TextView> arrTabTitle2;
	public Context context;
	public int containerId;
	public int style;// STYLE_TAB 或 STYLE_TABBUTTON
	public int textSize;
	/**
	 * The context has to be an Activity whose current layout holds a LinearLayout with
	 * containerId, and any views already in that layout are removed.
	 */
	public MyTab(Context context, int style, int containerId, int textSize) {
		this.context = context;
		this.style = style;
		this.containerId = containerId;
		this.textSize = textSize;
		arrSmallLL = new ArrayList<LinearLayout>();
		arrTabTitle1 = new ArrayList<TextView>();
		arrTabTitle2 = new ArrayList<TextView>();
		arrItem  = new ArrayList<MyTab.Item>();
		ll = (LinearLayout) ((Activity) context).findViewById(containerId);
		ll.removeAllViews();
		ll.setGravity(Gravity.CENTER);
	}
	public void add(String tabTitle1) {
		// The style picks the resource set; in both sets the disabled drawable is the normal one,
		// and a style other than the two constants adds no tab at all.
		if (style == STYLE_TAB) {
			add(tabTitle1, null, R.color.tab_normal, R.color.tab_selected,R.color.tab_disabled,
					R.drawable.tab_normal, R.drawable.tab_selected,R.drawable.tab_normal);
		} else if (style == STYLE_TABBUTTON) {
			add(tabTitle1, null, R.color.tab_normal, R.color.tab_selected,R.color.tab_disabled,
			    R.drawable.tabbutton_left_normal,R.drawable.tabbutton_left_pressed,R.drawable.tabbutton_left_normal);
		}
	}
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the index stored by add, so it matches positions in arrItem and in the
			// view lists.
			myTabPosition = (Integer) v.getTag();
			setMyTabPosition(myTabPosition);
		}
	};
	public void add(String tabTitle1, String tabTitle2, int textColor_Normal,
			int textColor_Selected,int textColor_Disabled, int drawable_Normal,
			int drawable_Selected,int drawable_Disabled) {
		LinearLayout smallLL = new LinearLayout(context);
		smallLL.setOrientation(LinearLayout.VERTICAL);
		smallLL.setOnClickListener(onClickListener);
		// The index is taken before the lists grow, so the first tab gets 0, the second 1, and so
		// on.
		smallLL.setTag(arrTabTitle1.size());
		TextView tv_tabTitle1 = new TextView(context);
		// The second TextView is built and stored even when tabTitle2 is null, so arrTabTitle2
		// stays aligned with the other lists; it is only placed in the cell when there is text.
		TextView tv_tabTitle2 = new TextView(context);
		tv_tabTitle1.setText(tabTitle1);
		tv_tabTitle1.setTextSize(textSize);
		tv_tabTitle1.setGravity(Gravity.CENTER);
		tv_tabTitle1.setBackgroundResource(drawable_Normal);
		tv_tabTitle1.setTextColor(context.getResources().getColor(textColor_Normal));
		smallLL.addView(tv_tabTitle1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1));
		if (tabTitle2 != null) {
			tv_tabTitle2.setText(tabTitle2);
			tv_tabTitle2.setTextSize(textSize);
			tv_tabTitle2.setGravity(Gravity.CENTER);
			tv_tabTitle2.setTextColor(context.getResources().getColor(R.color.text1));
			smallLL.addView(tv_tabTitle2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,1));
		}
		// Every cell gets weight 1, so the tabs share the container's space equally.
		ll.addView(smallLL, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1));
		arrSmallLL.add(smallLL);
		arrTabTitle1.add(tv_tabTitle1);
		arrTabTitle2.add(tv_tabTitle2);
		Item item = new Item(tabTitle1,textColor_Normal, textColor_Selected,textColor_Disabled,
				drawable_Normal,drawable_Selected,drawable_Disabled);
		arrItem.add(item);
	}
	/**
	 * Applies the disabled drawable and the disabled color to the second title, or the normal ones
	 * when enabled is true.
	 */
	public void setEnabled(int position,boolean enabled) {
		// The drawable swap goes on the main title's background, while the color swap goes on the
		// second title's text.
		arrTabTitle1.get(position).setBackgroundResource(
				enabled ? arrItem.get(position).drawable_Normal : arrItem.get(position).drawable_Disabled);
		// The main title's enabled flag is what setMyTabPosition reads to skip this tab.
		arrTabTitle1.get(position).setEnabled(enabled);
		arrTabTitle2.get(position).setTextColor(context.getResources().getColor(
				enabled ? arrItem.get(position).textColor_Normal : arrItem.get(position).textColor_Disabled));
		arrSmallLL.get(position).setEnabled(enabled);
	}
	public void setMyTabPosition(int position) {
		// 设置标题正常状态
		for (int i = 0; i < arrItem.size(); i++) 
		{
        // Disabled tabs keep their disabled look and are never marked selected here.
        if(!arrTabTitle1.get(i).isEnabled()) continue;
			arrTabTitle1.get(i).setBackgroundResource(
					arrItem.get(i).drawable_Normal);
			arrTabTitle1.get(i).setTextColor(
					context.getResources().getColor(
							arrItem.get(i).textColor_Normal));
			arrTabTitle2.get(i).setTextColor(
					context.getResources().getColor(
							arrItem.get(i).textColor_Normal));
			// For example, with three enabled tabs and position 2, tabs 0 and 1 end normal and tab
			// 2 ends selected. If position names a disabled tab or no tab, myTabPosition keeps its
			// earlier value, and that value is what the listener receives.
			if (i == position) {
				myTabPosition=i;
				arrTabTitle1.get(position).setBackgroundResource(
						arrItem.get(i).drawable_Selected);
				arrTabTitle1.get(i).setTextColor(
						context.getResources().getColor(
								arrItem.get(i).textColor_Selected));
				arrTabTitle2.get(i).setTextColor(
						context.getResources().getColor(
								arrItem.get(i).textColor_Selected));
			}
		}
		click(myTabPosition);
	}

	/**
	 * Holds the resource ids passed to add, so a tab can later be switched between its normal,
	 * selected and disabled looks.
	 */
	public class Item {
		public String title;
		public int textColor_Normal;
		public int textColor_Selected;
		public int textColor_Disabled;
		public int drawable_Normal;
		public int drawable_Selected;
		public int drawable_Disabled;

		public Item(String title, int textColor_Normal,
				int textColor_Selected,int textColor_Disabled, int drawable_Normal,
				int drawable_Selected,int drawable_Disabled) {
			this.title = title;
			this.textColor_Normal = textColor_Normal;
			this.textColor_Selected = textColor_Selected;
			this.textColor_Disabled=textColor_Disabled;
			this.drawable_Normal = drawable_Normal;
			this.drawable_Selected = drawable_Selected;
			this.drawable_Disabled = drawable_Disabled;
		}
	}

}
