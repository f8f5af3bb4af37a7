/*
 * Wraps the download of one URL into a given file as a Callable for background execution, handing
 * the work to the ImageDownloader singleton.
 */
package com.igaworks.util.image;

import java.io.File;
import java.util.concurrent.Callable;

public class DownloadTask implements Callable {
	private String url;
	private File file;

	@Override
	public Object call() throws Exception {
		return download();
	}

	public DownloadTask(String url, File file) {
		this.url = url;
		this.file = file;
	}

	public File download() throws Exception {
		return ImageDownloader.getInstance().download(url, file);
	}
}
