/*
 * Receives the end of an update run, with its success, or its cancellation.
 */
package com.caltedor.girondeconduite.data_loader;

public interface DownloadListener {
	void onCompleate(boolean isDownloadOk);
	void onCancel();
}
