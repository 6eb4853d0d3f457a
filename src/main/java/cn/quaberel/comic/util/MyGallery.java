/*
 * Forwards all three standard view constructors to Gallery and changes none of its behaviour.
 */
package cn.quaberel.comic.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

//首页推荐图片的Gallery
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
