/*
 * Outcome of one image download: skipped as current, saved, or failed.
 */
package com.caltedor.girondeconduite.data_loader;

public enum DownloadStatus {
	COMPETE_SKIP, COMPLETE_OK, COMPLETE_ERROR;
}
