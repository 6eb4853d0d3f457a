/*
 * Turns activity.json_CommentList.arrCommentList into comment rows showing user name, date and
 * content, inflating a new row on every call rather than reusing convertView.
 */
package cn.quaberel.comic.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.ui.View_CommentList;

public class Adapter_CommentList extends BaseAdapter{
	
	private View_CommentList activity;	
	
	public Adapter_CommentList(View_CommentList activity)
	{
		this.activity = activity;		
	}

	@Override
	public int getCount() {
		// Read live from the activity, so the row count follows the list's current size.
		return activity.json_CommentList.arrCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the comment.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(R.layout.listview_item_commentlist, null);
		// The tag holds the row's position in arrCommentList.
		view.setTag(position);
		// The row is clickable with no listener, so a tap on a comment does nothing.
		view.setOnClickListener(null);
		
		//获取控件
		TextView tv_UserName = (TextView)view.findViewById(R.id.tv_UserName);
		TextView tv_Datetime = (TextView)view.findViewById(R.id.tv_Datetime);
		TextView tv_Content = (TextView)view.findViewById(R.id.tv_Content);
		
		//设置控件值
		tv_UserName.setText(activity.json_CommentList.arrCommentList.get(position).userName);
		tv_Datetime.setText(activity.json_CommentList.arrCommentList.get(position).datetime);
		tv_Content.setText(activity.json_CommentList.arrCommentList.get(position).content);
		
		return view;
	}
}
