/*
 * Holds one locally stored volume; every field is set by the caller.
 */
package cn.quaberel.comic.model;

//本地卷
public class LocalVolume {
	public int Id;
	public int comicId;
	public int volumeId;
	public String volumeTitle;
	public int cropFilesCount;
	public int progress;
	public int downStatus;

	public LocalVolume() {
	}
}
