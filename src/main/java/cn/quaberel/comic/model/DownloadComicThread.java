/*
 * Pairs a comic and volume with a run status that the download service and its worker thread both
 * read and write.
 */
package cn.quaberel.comic.model;

//下载服务中一卷的下载任务及其状态
public class DownloadComicThread {
	public int comicId;
	public int volumeId;
	// 状态 见Service_DownloadComic.STATUS_*, 下载线程与服务之间共用
	public volatile int runStatus;

	/**
	 * The starting status is supplied by the caller.
	 */
	public DownloadComicThread(int comicId, int volumeId, int runStatus) {
		this.comicId = comicId;
		this.volumeId = volumeId;
		this.runStatus = runStatus;
	}
}
