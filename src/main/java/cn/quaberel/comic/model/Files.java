/*
 * Pairs a page number with its decoded image.
 */
package cn.quaberel.comic.model;

import android.graphics.Bitmap;

//阅读页: 页码和图片
public class Files {
	public int page;
	public Bitmap bitmap;

	public Files(int page, Bitmap bitmap) {
		this.page = page;
		this.bitmap = bitmap;
	}
}
