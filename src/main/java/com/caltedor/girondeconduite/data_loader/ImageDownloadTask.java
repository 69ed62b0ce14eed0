/*
 * Downloads one module's background image into app storage, skipping it when already current. The
 * constructor makes the "backgroundImages" folder and a temp file in the files directory.
 * doInBackground compares the module's date with the one stored in preferences under its type
 * label and, if they differ, streams the URL into the temp file. onPostExecute then replaces
 * backgroundImages/<type name>.png with the temp file, and copy records the new date so the next
 * run skips it. The listener gets onCompleate for a saved or skipped image and onError for a
 * failed download.
 */
package com.caltedor.girondeconduite.data_loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.util.Log;

import com.caltedor.girondeconduite.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<Void, Void, DownloadStatus> {

	private File newFolder;
	private Context mContext;
	private Module mModule;
	private File tempFile;
	private File mFileToUpdate;
	private ImageDownloadListener mDownloadListener;

	public ImageDownloadTask(Context context, Module module,
			ImageDownloadListener listener) {
		mContext = context;
		mDownloadListener = listener;
		mModule = module;
		// Made on the constructing thread, so the folder exists before onPostExecute copies into
		// it.
		newFolder = new File(mContext.getFilesDir() + "/backgroundImages");
		if (!newFolder.exists()) {
			newFolder.mkdir();
		}

		try {
			// The name starts with the module's png name, then a random part; a null suffix makes
			// createTempFile end it in .tmp.
			tempFile = File
					.createTempFile(mModule.getType().getFileName(), null,
							mContext.getFilesDir());
			Log.i("Background_png_downloader", tempFile.getPath());
		} catch (IOException ex) {
			Log.e("Error temp file", ex.getMessage());
			Log.e("Error temp file", ex.toString());
		}
	}

	@Override
	protected DownloadStatus doInBackground(Void... params) {

		URL url;
		SharedPreferences preferences = mContext.getSharedPreferences(
				MainActivity.PREFERENCES, Context.MODE_PRIVATE);
		long moduleBkUpdate = preferences.getLong(mModule.getType().getLabel(),
				0);

		DownloadStatus downloadStatus;

		// Equal dates mean this image was already saved; with no stored date the default 0 forces
		// a download unless the module date is also 0.
		if (moduleBkUpdate == mModule.getDateUpdate()) {
			downloadStatus = DownloadStatus.COMPETE_SKIP;
		} else {
			try {

				url = new URL(mModule.getFilePath());

				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();

				saveImage(mContext, input);
				downloadStatus = DownloadStatus.COMPLETE_OK;
			} catch (Exception e) {

				e.printStackTrace();
				downloadStatus = DownloadStatus.COMPLETE_ERROR;
			}
		}
		return downloadStatus;
	}

	@Override
	protected void onPostExecute(DownloadStatus result) {
		super.onPostExecute(result);

		if (mDownloadListener != null) {
			if (result == DownloadStatus.COMPLETE_OK) {
				try {
					// The old image is deleted first, then the temp file is copied into its place.
					mFileToUpdate = new File(newFolder.getAbsolutePath(),
							mModule.getType().getFileName());

					if (mFileToUpdate.exists()) {

						boolean sters = mFileToUpdate.getCanonicalFile()
								.delete();

						Log.e("T Sters fisier canon", Boolean.toString(sters));
					}

					if (tempFile.exists()) {
						Log.e("T Exista sursa",
								tempFile.getAbsolutePath());
						// copy also stores the module date, so the date is recorded only after the
						// bytes are written.
						copy(tempFile, mFileToUpdate);
					}
					mDownloadListener.onCompleate(mModule);
				} catch (IOException e) {
					Log.e("T Eroare la copiere", e.getMessage());
				}
			} else if (result == DownloadStatus.COMPETE_SKIP) {
				mDownloadListener.onCompleate(mModule);
			} else {
				// Reached for COMPLETE_ERROR.
				mDownloadListener.onError(mModule);
			}

		}
	}

	public void saveImage(Context context, InputStream is) throws IOException {
		OutputStream output;

		if (context == null || is == null) {
			return;
		}

		try {

			// Any earlier contents are removed before the new download is written.
			if (tempFile.exists()) {
				boolean sters = tempFile.getCanonicalFile().delete();
				Log.e("T Sters fisier", Boolean.toString(sters));
			}

			output = new FileOutputStream(tempFile);

			try {

				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				while ((bytesRead = is.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);

				}

				output.flush();
			} finally {
				// Both streams close even if a read or write fails; the catch below logs and
				// rethrows, so doInBackground returns COMPLETE_ERROR.
				output.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void copy(File src, File dst) throws IOException {

		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		out.flush();

		Log.e("T Copyere", dst.getAbsolutePath());

		SharedPreferences preferences = mContext.getSharedPreferences(
				MainActivity.PREFERENCES, Context.MODE_PRIVATE);

		Editor editor = preferences.edit();
		// Keyed by type label, e.g. "Livre d'or" for LIVRE_DE_OR, with the module date in ms;
		// commit writes synchronously.
		editor.putLong(mModule.getType().getLabel(), mModule.getDateUpdate())
				.commit();
		in.close();
		out.close();
	}

	/**
	 * Per-module result callback, implemented by GetUpdatesTask.
	 */
	public interface ImageDownloadListener {
		void onCompleate(Module module);

		void onError(Module module);

	}

}
