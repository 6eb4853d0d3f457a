/*
 * Holds one reading-history record; it has no JSON constructor, so every field is set by the
 * caller.
 */
package cn.quaberel.comic.model;

//阅读历史
public class History {
	public int Id;
	public int comicId;
	public String comicTitle;
	public String author;
	public String picUrl;
	public int volumeId;
	public String volumeTitle;
	public int page;
	/**
	 * Boxed Boolean, so it stays null until set.
	 */
	public Boolean isLocal;
	public String datetime;

	public History() {
	}
}
