/*
 * Holds one locally stored comic; every field is set by the caller.
 */
package cn.quaberel.comic.model;

//本地漫画
public class LocalComic {
	public int Id;
	public int comicId;
	public String comicTitle;
	public String picUrl;
	public boolean isSaveInSDCard;
	public int localVolumeCount;
	public int downStatus;

	public LocalComic() {
	}
}
