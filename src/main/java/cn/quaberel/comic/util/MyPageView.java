/*
 * Draws a row of page-indicator icons, one per page, with the current page in the pressed drawable
 * and the rest in the normal one. Setting the page count or current index redraws at once;
 * gravity, spacing and drawables take effect on the next draw.
 */
package cn.quaberel.comic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import cn.quaberel.comic.R;

public class MyPageView extends View
{
	/**
	 * -1 means no icon is highlighted.
	 */
	private int mCurrentPage = -1;
	private int mTotalPage = 0;
	private int mSpace = 0;
	private int mCurrentGravity = Gravity.LEFT;
	private int drawable_normal = R.drawable.gallery_unselected;
	private int drawable_pressed = R.drawable.gallery_selected;

	public MyPageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setTotalPage(int nPageNum)
	{
		mTotalPage = nPageNum;
		// Keeps the current page in range when the count shrinks; a count of 0 gives -1.
		if(mCurrentPage >= mTotalPage)
			mCurrentPage = mTotalPage - 1;
		invalidate();
	}

	public int getCurrentPage()
	{
		return mCurrentPage;
	}

	public void setCurrentPage(int nPageIndex)
	{
		// Indexes outside 0..mTotalPage-1 are ignored, and a redraw happens only on a change.
		if(nPageIndex >= 0 && nPageIndex < mTotalPage)
		{
			if(mCurrentPage != nPageIndex)
			{
				mCurrentPage = nPageIndex;
				invalidate();
			}
		}
	}

	public void setGravity(int gravity)
	{
		mCurrentGravity = gravity;
	}
	
	public void setDrawable(int normal, int pressed)
	{
		drawable_normal = normal;
		drawable_pressed = pressed;
	}

	public void setSpace(int space)
	{
		mSpace = space;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		int x, y;
		Rect r = new Rect();
		getDrawingRect(r);

		// Every icon, pressed or not, is drawn at the normal drawable's size.
		int iconWidth = BitmapFactory.decodeResource(getResources(), drawable_normal).getWidth();
		int iconHeight = BitmapFactory.decodeResource(getResources(), drawable_normal).getHeight();

		if(mCurrentGravity == Gravity.LEFT)
		{
			x = 0;
		}
		else if(mCurrentGravity == Gravity.RIGHT)
		{
			// Row width is iconWidth*n + space*(n-1). Example: 5 pages, 10 px icons and 6 px
			// spacing give 74; in a 200 px view RIGHT starts at 126 and CENTER at 63.
			x = r.width() - (iconWidth * mTotalPage + mSpace * (mTotalPage - 1));
		}
		else if(mCurrentGravity == Gravity.CENTER)
		{
			x = (r.width() - (iconWidth * mTotalPage + mSpace * (mTotalPage - 1)))/2;
		}
		else
		{
			x = 0;
		}
		// Icons are centred vertically; any gravity other than LEFT, RIGHT or CENTER starts at x =
		// 0.
		y = (r.height() - iconHeight) / 2;
		
		for(int i=0; i<mTotalPage; i++)
		{
			Bitmap bmp;
			if(i == mCurrentPage)
			{
				bmp = BitmapFactory.decodeResource(getResources(), drawable_pressed);
			}
			else
			{
				bmp = BitmapFactory.decodeResource(getResources(), drawable_normal);
			}
			canvas.drawBitmap(bmp, null, new Rect(x, y, x+iconWidth, y+iconHeight), paint);
			x += (mSpace + iconWidth);
		}
	}
}
