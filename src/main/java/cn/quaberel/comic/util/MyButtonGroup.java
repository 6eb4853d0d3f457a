/*
 * Builds a row of equal-width buttons inside a LinearLayout found by containerId, which is emptied
 * first. Each button's tag stores its index, so clicking a button or calling setMyTabPosition
 * passes that index to the registered OnClickListener. A listener must be set before any click,
 * because click calls it directly. arrTab records each button's title and style, in the same order
 * as arrTextView.
 */
package cn.quaberel.comic.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaberel.comic.R;

import java.util.ArrayList;

public class MyButtonGroup {

	LinearLayout ll;
	public int containerId;
	public Context context;

	public ArrayList<TextView> arrTextView;
	ArrayList<Tab> arrTab;
	public int textSize;

	OnClickListener listener;

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public void click(int position) {
		listener.onClick(position);
	}

	public interface OnClickListener {
		public void onClick(int tabPosition);
	}

	public MyButtonGroup(Activity activity, Context context, int containerId, int textSize) {
		this.context = context;
		this.containerId = containerId;
		this.textSize = textSize;
		arrTextView = new ArrayList<TextView>();
		arrTab = new ArrayList<MyButtonGroup.Tab>();
		ll = (LinearLayout) activity.findViewById(containerId);
		ll.removeAllViews();
	}

	public class Tab {
		public String title;
		public int style;

		public Tab(String title, int style) {
			this.title = title;
			this.style = style;
		}
	}

	public void add(String title, int style) {
		Button tv = new Button(this.context);
		// The tag is the list size before adding, so the first button gets 0.
		tv.setTag(arrTextView.size());
		tv.setText(title);
		tv.setTextSize(this.textSize);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(this.context.getResources().getColor(R.color.tab_normal));
		tv.setBackgroundResource(style);
		// A width of FILL_PARENT with weight 1 shares the row equally among all the buttons.
		ll.addView(tv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		tv.setOnClickListener(onClickListener);
		arrTextView.add(tv);

		Tab myTab = new Tab(title, style);
		arrTab.add(myTab);
	}

	public void setEnabled(int i,boolean b) {
		// i follows the order in which buttons were added; an index outside that range throws.
		arrTextView.get(i).setEnabled(b);
	}
	
	public void setMyTabPosition(int index) {
		click(index);
	}

	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 按钮的tag保存其位置
			setMyTabPosition((Integer) v.getTag());
		}
	};

}
