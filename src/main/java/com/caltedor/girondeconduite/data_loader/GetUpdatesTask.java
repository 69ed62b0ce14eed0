/*
 * Fetches the modules whose background images changed and downloads each one. doInBackground sends
 * the later of the saved "dateMaj" preference and the caller's last-update time as "MajDate",
 * together with the application id, then parses the reply into Modules. onPostExecute starts one
 * ImageDownloadTask per module, with this task as listener. Each result removes its module from
 * mListModules, and when the list empties the DownloadListener gets onCompleate, false if any
 * image failed. An empty list reports success at once and a null one failure.
 */
package com.caltedor.girondeconduite.data_loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import com.caltedor.girondeconduite.MainActivity;
import com.caltedor.girondeconduite.utilities.HTTPUtil;
import com.caltedor.girondeconduite.utilities.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUpdatesTask extends AsyncTask<Void, Void, List<Module>> 
	implements ImageDownloadTask.ImageDownloadListener
{

	private DownloadListener mDownloadListener;
	private Context mContext;
	private boolean mIsDownloadOk = true;
	public List<Module> mListModules;
	private long mTimeLastUpdate;
	
	
	
	public GetUpdatesTask(Context context,DownloadListener downloadListener, long timeLastUpdate) {
		mContext = context;
		mDownloadListener = downloadListener;
		mTimeLastUpdate  = timeLastUpdate;
	}
	
	@Override
	protected List<Module> doInBackground(Void... params) {
		
		if(isCancelled() && mDownloadListener !=null)
		{
			mDownloadListener.onCancel();
		}		
		else
		{
			SharedPreferences preferences = mContext.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE);
			String majDatePref = preferences.getString("dateMaj", "");
			Log.e("Logare in GetUpdateTask", "majDatePref = " + majDatePref);
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
	
			// When the saved text does not parse, dateMajPref keeps the current time, so the
			// last-update time is chosen only if it is later than now.
			Date dateMajPref = new Date();
			Date dateTimeLastUpdate=new Date(mTimeLastUpdate);
	
			
			try {
				dateMajPref = format.parse(majDatePref);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			
			// The later of the two dates is sent, formatted back as yyyy/MM/dd.
			if (dateTimeLastUpdate.after(dateMajPref))
				majDatePref = DateFormat.format("yyyy/MM/dd", mTimeLastUpdate).toString();
	
			try {
	
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("ApplicationID", Settings.getInstance().getCaltedorAppId()));
				paramList.add(new BasicNameValuePair("MajDate", majDatePref));
	
				// Taken before the request, so changes made on the server while it runs fall after
				// the saved time; mTimeLastUpdate advances once postData returns.
				long currentTimeMillis = System.currentTimeMillis();
				
				String jsonResult = HTTPUtil.postData(paramList, HTTPUtil.IMAGES_UPDATES_LINK);
				mTimeLastUpdate =currentTimeMillis;
				return Module.parseJson(jsonResult);
			}
	
			catch (Exception e) {
	
				e.printStackTrace();
	
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(List<Module> result) {
		super.onPostExecute(result);
		mListModules = result;
		if(mListModules!=null && !mListModules.isEmpty())
		for (Module module : mListModules) 
		{
			new ImageDownloadTask(mContext, module,this).execute();
		}
		else if(mDownloadListener!=null)
		{
			mDownloadListener.onCompleate(mListModules != null);
		}
	}

	/**
	 * The run ends when the last module is removed; mIsDownloadOk carries any earlier failure into
	 * the report.
	 */
	@Override
	public synchronized void onCompleate(Module module) {
		mListModules.remove(module);
		if(mListModules.size()==0)
		{
			if(mDownloadListener!=null)
				mDownloadListener.onCompleate(mIsDownloadOk);
		}
			
		
	}

	@Override
	public synchronized void onError(Module module) {
		mListModules.remove(module);
		// Never reset to true, so one failed image makes the final report false.
		mIsDownloadOk = false;
		if(mListModules.size()==0)
			if(mDownloadListener!=null)
				mDownloadListener.onCompleate(mIsDownloadOk);
	}

	/**
	 * Returns the time taken just before the request, or the constructor value if no request
	 * returned.
	 */
	public long getTimeLastUpdate() {
		return mTimeLastUpdate;
	}
	
	

}
