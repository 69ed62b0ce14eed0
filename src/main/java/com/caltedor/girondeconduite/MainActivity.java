/*
 * Hosts the app's Cordova web content in a single activity, placing the web view under a native
 * header bar with a splash overlay on top, and bridges page JavaScript to native features.
 * onCreate sets up analytics (only when a tracking id is configured), the ad SDK, the layout, a
 * delayed splash teardown, the update task, the URL-intercepting client, the "Android" JavaScript
 * bridge and a background sync request. Navigation passes through CustomCordovaWebViewClient,
 * which hands links, calls and the geolocation page to other activities; isNavigating blocks
 * repeat launches until onResume clears it. The page starts the update task through
 * WebAppInterface, and the task reports back through onCompleate or onCancel, which schedule
 * splash messages on LoadHandler.
 */
package com.caltedor.girondeconduite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltedor.girondeconduite.data_loader.DownloadListener;
import com.caltedor.girondeconduite.data_loader.GetUpdatesTask;
import com.caltedor.girondeconduite.maps.GoogleMapGeolocActivity;
import com.caltedor.girondeconduite.utilities.Settings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.xjcyuu.trzdcj227150.AdConfig;
import com.xjcyuu.trzdcj227150.AdConfig.AdType;
import com.xjcyuu.trzdcj227150.AdListener;
import com.xjcyuu.trzdcj227150.Main;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.DroidGap;
import org.apache.cordova.LOG;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends DroidGap implements AdListener, DownloadListener{

   
	/**
	 * Name of the private preferences file that holds every stored value here: lastOpenedDate,
	 * lastUpdate, email, password and dateMaj.
	 */
	public static final String PREFERENCES = "caltedor_preferences";
  	public static final int MESSEGE_SHOW = 100;

	/**
	 * Modal dialog shown while PayPal pages or the return to index.html load; onPageStarted shows
	 * it and onPageFinished cancels it.
	 */
	private ProgressDialog mLoadingProgress;
	
	/**
	 * Set once an external activity has been launched from URL interception, so that later
	 * matching URLs do not launch it again; onResume clears it when the user returns.
	 */
	private boolean isNavigating;
	/**
	 * Flipped in onPageFinished each time the loading dialog closes; it decides whether the header
	 * bar is shown.
	 */
	private boolean isOnPaypalPage;
	
	/**
	 * Built once in onCreate with the stored lastUpdate time, and executed when the page calls
	 * GetGlobalDinamicVar.
	 */
	private GetUpdatesTask mDowloadTask;
	private IntentFilter mNotifIntentFilter;
	/**
	 * Registered in onResume and unregistered in onPause, so push alerts appear only while the
	 * activity is in the foreground.
	 */
	private IntentReceiver mNotifReceiver;
	
	/**
	 * Root content view: child 0 is the header plus the Cordova view, and child 1 is the splash
	 * overlay. The splash is hidden through getChildAt(1), so the order in which children are
	 * added matters.
	 */
	private FrameLayout mFrameLayout;
	private RelativeLayout mSplashLayout;
	private ProgressBar mSplashProgress;
	
	
	
	private RelativeLayout mHeaderBar;
	private TextView mBtnBack;
	
	/**
	 * GPS updates are requested in onResume and removed in onPause; each fix is copied into
	 * Settings.
	 */
	protected LocationManager mLocationManager;
	protected GeolocationListener mLocationListener;
	
	
	private Main main;
	
	private LoadHandler mEvHandler;
	/**
	 * Static and assigned only when a tracking id is configured; code checks hasTrackingId before
	 * using it.
	 */
	public static Tracker tracker;
	public static   GoogleAnalytics analytics;
	public boolean hasTrackingId =  false;
	
	public void onCreate(Bundle savedInstanceState) {
		
		
		/* ----------------------------- GOOGLE ANALITCS ---------------------------- */
		
		// Set up the Standard Tracker to collect Clicks, Impressions and Views
        // events with the default tracking policy.
        
		if(!Settings.getInstance().getGATrackingId().isEmpty()){
    	
			// hasTrackingId lets later hit sends skip the tracker when this block did not run.
			hasTrackingId=true;
	        // Get the GoogleAnalytics singleton. Note that the SDK uses
	        // the application context to avoid leaking the current context.
	        analytics = GoogleAnalytics.getInstance(this);
	        
	        // Dispatch locally stored hits every 30 minutes.
	        analytics.setLocalDispatchPeriod(30 * 60);
	        tracker = analytics.newTracker(Settings.getInstance().getGATrackingId());
	        tracker.setAppName(getString(R.string.app_name));
	        
	        // If the package lookup fails, only the stack trace is printed and the tracker gets no
	        // app version.
	        try {
				tracker.setAppVersion(  getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
	        tracker.enableAdvertisingIdCollection(true);
	    	tracker.enableAutoActivityTracking(true);
		}
    
        /*----------------------------------------------------------------------------*/
		super.onCreate(savedInstanceState);

		
		mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		mLocationListener = new GeolocationListener();
		
		
		/*  --------------------- INITIALISE AIR PUSH CONFIG ----------------------   */
			
			
		AdConfig.setAppId(Settings.getInstance().getAirPushAppId());
        // The ad SDK gets its app id, key, listener (this activity, whose callbacks are all
        // empty), caching and placement 0 before Main is constructed from it.
        AdConfig.setApiKey(Settings.getInstance().getAirPushApiKey());
        AdConfig.setAdListener(this);
        AdConfig.setCachingEnabled(true);
        AdConfig.setPlacementId(0);
        main = new Main(this);
        
        /*----------------------------------------------------------------------------*/
        
        
        
        main.start360BannerAd(this);
        main.startInterstitialAd(AdType.smartwall);
        
        
	    // super.init() creates Cordova's appView. The re-parenting below reads appView's parents,
	    // so it must run after this call.
	    super.init();
	    
	    
		
	    
	    mFrameLayout = new FrameLayout(this);
	    
	    
	    // Detaches the web view's container from its FrameLayout parent so it can sit under the
	    // header in a vertical LinearLayout.
	    View rootView = (View) appView.getParent();
	    FrameLayout parent = (FrameLayout) rootView.getParent();
        parent.removeView(rootView);

        LinearLayout linLayout = new LinearLayout(this);
        linLayout.setOrientation(LinearLayout.VERTICAL);

        linLayout.addView(LayoutInflater.from(this).inflate(R.layout.header_layout, null));
        linLayout.addView(rootView);
       
        mFrameLayout.addView(linLayout);
        mSplashLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.splash_screen, null);
        
        mSplashProgress = (ProgressBar)mSplashLayout.findViewById(R.id.progressBar1);

        // Added after linLayout, so the splash becomes child 1 and draws on top.
        mFrameLayout.addView(mSplashLayout);
        
        setContentView(mFrameLayout);

        
        mHeaderBar = (RelativeLayout)findViewById(R.id.lay_header);

        // The header stays hidden until the PayPal flow in onPageFinished shows it.
        mHeaderBar.setVisibility(View.GONE);

        mBtnBack = (TextView)findViewById(R.id.btn_back);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					backToIndexHtml_click(v);	
				
			}
		});
		
        mEvHandler = new LoadHandler();
        
        // After 6000 ms this asks the page for g_MajDate and hides the splash progress and
        // overlay. If the app has been paused before (lastOpenedDate is written in onPause), it
        // also passes that timestamp and the saved email and password to page functions. On a
        // first launch timeOpened is 0, so only the first three steps run.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				 long timeOpened = getSharedPreferences(PREFERENCES, MODE_PRIVATE ).getLong("lastOpenedDate", 0);
					
				    appView.loadUrl("javascript:returnGlobalDynamicVar(\"g_MajDate\")",MESSEGE_SHOW);
					mSplashProgress.setVisibility(View.GONE);
					mFrameLayout.getChildAt(1).setVisibility(View.GONE);
					
					if(timeOpened != 0){
						try {
							// The values are concatenated inside double quotes into a javascript:
							// URL evaluated by the page.
							appView.loadUrl("javascript:showPastilleWORedirect(\""+ timeOpened +"\")",1000);
							
							String mail = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString("email", "");
							String pass = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString("password", "");
							
							appView.loadUrl("javascript:setEmailPasswordSaved(\""+  mail +"\",\""+ pass +"\")",1000);
						} catch (java.lang.Exception e) {
							
							Log.e("EXCXZXCZ", "this is a timeout exception");
						}
            
                    }

            }
        }, 6000);

		
		
		//set up the loading dialog
		mLoadingProgress = new ProgressDialog(this);
		mLoadingProgress.setMessage(getString(R.string.loading));
		mLoadingProgress.setCancelable(false);
		
		// Written by onCompleate only after a download finishes without errors; it is 0 on the
		// first run.
		long timeLastUpdate = getSharedPreferences(PREFERENCES, MODE_PRIVATE ).getLong("lastUpdate", 0);
		mDowloadTask = new GetUpdatesTask(this,this,timeLastUpdate);
		
		isOnPaypalPage = false;
		appView.loadUrl("file:///android_asset/www/index.html", 5000);
		 

		// Replaces the client Cordova installed, so the URL interception below applies to every
		// later navigation.
		appView.setWebViewClient(new CustomCordovaWebViewClient(this, appView));
		appView.getSettings().setJavaScriptEnabled(true);
		appView.getSettings().setDomStorageEnabled(true);



		// Exposes WebAppInterface to page scripts as the global object Android.
		appView.addJavascriptInterface(new WebAppInterface(this), "Android");
				
		// Remote web-content debugging is switched on only on KitKat or later, and only when the
		// app is built debuggable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
		     WebView.setWebContentsDebuggingEnabled(true);
		}
		
		//Register push notification receiver
		mNotifReceiver = new IntentReceiver();
		
		// Its action matches the broadcast sent below for launch-time alerts, so both reach
		// IntentReceiver.
		mNotifIntentFilter = new IntentFilter("com.caltedor.android.notif");
		
		
		//Register download
				
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This runs on a separate thread because it does network I/O. It is a
				// fire-and-forget GET whose response is ignored, for example base +
				// "/Services/SyncDownloads.aspx?applicationID=<id>&deviceID=<token>&type=ANDROID".
				HttpClient clientHttp = new DefaultHttpClient();
				
				String appId = Settings.getInstance().getCaltedorAppId();
				
				String goToUrl = new StringBuilder().append(Settings.getInstance().getBaseUrl()).append("/Services/SyncDownloads.aspx").append("?applicationID=").append(appId)
						.append("&deviceID=").append(Settings.getDeviceToken()).append("&type=ANDROID").toString();
				
				HttpGet httpg = new HttpGet(goToUrl);
				try {
					clientHttp.execute(httpg);
				} catch (Exception e) {
					Log.e("exceptiune ", e.getMessage());
				}
				Log.v("Register download", goToUrl);
			}
		}).start();
		
		Intent startIntent = getIntent();
		// When the app is launched from a push carrying "alert", the text is re-broadcast after
		// 8000 ms. By then onResume has registered IntentReceiver, which shows the dialog.
		if (startIntent.hasExtra("alert")) {
			
			Runnable runnable = new Runnable() {
	
				@Override
				public void run() {
	
					Intent pushIntent = getIntent() ; 
		
					Intent intent = new Intent(); 
					intent.setAction("com.caltedor.android.notif"); 
					intent.putExtra("alert", pushIntent.getStringExtra("alert")); 
					sendBroadcast(intent);
	
				}
			};
	
			new Handler().postDelayed(runnable, 8000);
			
			Log.i("INTENT inCreate", startIntent.getExtras().getString("alert"));
			
			
		}
	
		
		
		
		
		
		

		// Releasing the back key shows the cached smartwall ad and consumes the event. If showing
		// the ad throws, the event is not consumed and default handling runs.
		appView.setOnKeyListener(new View.OnKeyListener() {
	          @Override
	          public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	  boolean result = false;
	              if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
	                  try {
	                	 main.showCachedAd(AdType.smartwall);
	                	 result = true;
	                  }
	                  catch (Exception e) {
	                      result = false;
	                  }
	              }
	              return result;
	          }
			});

		
		/* ----------------- Start Air push interstitial ------------------ */
		
		main.start360BannerAd(this);
        main.startInterstitialAd(AdType.smartwall);
        
        // The launch event and the "Accueil" screen name are sent only when analytics was set up
        // above.
        if(hasTrackingId){
        	// Set screen name.
	        tracker.setScreenName("Accueil");
	
	        // Send an event hit.
	        tracker.send(new HitBuilders.EventBuilder()
	        	    .setCategory("Start")
	        	    .setAction("Ouvrir appli")
	        	    .setLabel("navigation")
	        	    .build());
        }
        
        
	    
	}
	
	protected void onResume() {
		
		super.onResume();
		
		// Returning to the activity lets URL interception launch external activities again.
		isNavigating = false;
		
		registerReceiver(mNotifReceiver,mNotifIntentFilter);
		
		// Minimum time 0 and minimum distance 0 request every GPS fix the provider delivers.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
		
	}
	
	
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(mNotifReceiver);
		
		mLocationManager.removeUpdates(mLocationListener);
		
		// The next launch reads this timestamp in the delayed splash runnable.
		getSharedPreferences(PREFERENCES, MODE_PRIVATE ).edit().putLong("lastOpenedDate", System.currentTimeMillis()).commit();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	   return super.onKeyUp(keyCode, event);
	}
	
		
	/**
	 * Intercepts page navigation to route URLs to native activities and drives the PayPal loading
	 * dialog and header.
	 */
	private class CustomCordovaWebViewClient extends CordovaWebViewClient
	{
		public CustomCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			
			
			if(urlString.contains("save_email_password")){
								
				String query = urlString.split("\\?")[1];
				
				String[] array_query = query.split("&");
				
				if(!array_query[0].endsWith("=")){
					
					String  email = array_query[0].split("=")[1];
					String  password = array_query.length > 1 ? array_query[1].split("=", 2)[1] : "";
	
					getSharedPreferences(PREFERENCES, MODE_PRIVATE ).edit().putString("email", email).putString("password",password).commit();
				}
                
             
			}
			
			boolean retValue = false;
			
			// PayPal URLs keep retValue false, so the WebView loads them itself.
			if(urlString.contains("paypal.com"))
			{
				isOnPaypalPage = false;
				retValue =false;
			}	
			
			// The geolocation page is replaced by the native map activity.
			if(urlString.contains("geolocation.html"))
			{
				retValue = true;

				if(!isNavigating)
				{
					startActivity(new Intent(MainActivity.this, GoogleMapGeolocActivity.class)); 
					isNavigating = true;
				}
				
			}
			
			if(retValue)
			{
				Log.e("MainActivity", "nagigate to " + urlString);
			}
			
			if(urlString.contains("facebook.com"))
			{
				if(!isNavigating)
				{
					appView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
					isNavigating = true;
				}
				retValue = true;
			}
			
			if(urlString.contains("twitter.com"))
			{
				if(!isNavigating)
				{
					appView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
					isNavigating = true;
				}
				retValue = true;
			}
			
			if(urlString.contains("mailto:"))
			{
				if(!isNavigating)
				{
					appView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
					isNavigating = true;
				}
				
				retValue = true;
			}
			
			if(urlString.contains("youtube.com"))
			{
				if(!isNavigating)
				{
					appView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
					isNavigating = true;
				}
				
				retValue = true;
			}
			
			if(urlString.contains("tel:"))
			{
				if(!isNavigating)
				{
					// ACTION_CALL places the call directly instead of opening the dialer.
					appView.getContext().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(urlString)));
					isNavigating = true;
				}
				retValue = true;
			}
			// Any URL other than contact.html? or PayPal is consumed here; those that look like
			// web addresses also open in an external viewer.
			if(!urlString.contains("contact.html?") && !urlString.contains("paypal.com"))
			{
				if((urlString.contains("http:") || urlString.contains("https:") || urlString.contains("www.")))
				{
					if(!isNavigating)
					{
						appView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
						isNavigating = true;
					}	
				}
				
				retValue = true;
			}
	      	
			// Reads the nom, tel and email query parameters. A valid phone number leads to a
			// prompt to insert a work contact unless the number already exists; an invalid one
			// leads to an error dialog. The method always returns true.
			if (urlString.contains("contact.html?")) {
				
				Uri url = Uri.parse(urlString);
				
				String name = url.getQueryParameter("nom");
				String phone = url.getQueryParameter("tel");
				String email = url.getQueryParameter("email");
	      		
				LOG.e("uri",url.toString());
				LOG.e("Name",String.valueOf(name));
				LOG.e("Phone",String.valueOf(phone));
				LOG.e("Mail",String.valueOf(email));
				
				
				if(PhoneNumberUtils.isGlobalPhoneNumber(phone)){

		      		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		      		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		      		
		      		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		      		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
		      		intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,		ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		      		
		      		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
		      		intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		      		if (!contactExists(getApplicationContext(), phone)){
							AlertDialog confirmDialog =  new AlertDialog.Builder(MainActivity.this)
								.setMessage(R.string.add_contact)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
			                    		MainActivity.this.startActivity(intent);
			                    		dialog.dismiss();
			                    	}
			                    })
			                    
			                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										dialog.dismiss();
									}
			                    })
			                    .create();
							confirmDialog.show();
						} else {
							AlertDialog errDialog = new AlertDialog.Builder(MainActivity.this)
				      			.setMessage(R.string.err_contact).setPositiveButton(android.R.string.ok,
				      				new DialogInterface.OnClickListener() {
		                    			@Override
				                        public void onClick(DialogInterface dialog, int which) {
				                        	 
			                    			dialog.dismiss();
				                        	}})
					                .create();
									errDialog.show();
						}
		      	} else{
			      	
		        
		        AlertDialog errDialog = new AlertDialog.Builder(MainActivity.this)
		      		.setMessage("Le numero de t\u00e9l\u00e9phone dans l'application est pas valide.")
		      		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		                	@Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	 
		                		dialog.dismiss();
		                	}})
		                .create();
		    	
		    	errDialog.show();
		      	}
				
				return true;
			}

			
			
			return retValue;
		}

		/**
		 * Queries PhoneLookup's filter URI with the encoded number and returns true if any contact
		 * row matches. The cursor is closed in finally on both paths.
		 */
		public boolean contactExists(Context context, String number) {
			
			Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			
			String[] phoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
			
			Cursor cur = context.getContentResolver().query(lookupUri,phoneNumberProjection, null, null, null);
			
			try {
				if (cur.moveToFirst()) {
					return true;
				}
			} finally {
				if (cur != null)
					cur.close();
			}
			return false;
		}
		  
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			super.onPageStarted(view, url, favicon);
			
			// Shows the dialog when entering PayPal, or when loading index.html while the flag
			// says a PayPal visit is in progress.
			if(url.contains("paypal.com") || (url.contains("index.html") && isOnPaypalPage))
			{
				mLoadingProgress.show();
			}
			
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
			
			// Acts only when the dialog was shown. The first completion (flag false) shows the
			// header and its back button and sets the flag; the return to index.html (flag true)
			// hides the header and clears the flag.
			if(mLoadingProgress.isShowing())
			{
				if(!isOnPaypalPage)
				{
					mHeaderBar.setVisibility(View.VISIBLE);				
				}
				else
				{
					mHeaderBar.setVisibility(View.GONE);				
				}
				
				isOnPaypalPage = !isOnPaypalPage;
				mLoadingProgress.cancel();
				
				
			}
		}
		
	}

	/**
	 * Reloads the bundled start page and installs a fresh intercepting client, used by the
	 * header's back button.
	 */
	public void backToIndexHtml_click(View v){
		appView.loadUrl("file:///android_asset/www/index.html", 5000);
		appView.setWebViewClient(new CustomCordovaWebViewClient(this, appView));
	}

	public class WebAppInterface {
        Context mContext;
        
        
 
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        /**
         * Stores the value as dateMaj when it differs from the saved one, then starts the shared
         * download task.
         */
        @JavascriptInterface
        public void GetGlobalDinamicVar(String var)
        {

        	Log.e("Logare la cerere var", "var = " +var);
        	String majDatePref = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString("dateMaj", "");
        	
        	if(!majDatePref.equals(var))
        	{
        		getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString("dateMaj", var).commit();
        	}
            
        	mDowloadTask.execute();
        	
        }
        /**
         * Lets page script send analytics events; does nothing without a tracking id.
         */
        @JavascriptInterface
        public void GA_SendTrackingHit(String screenName , String category , String action , String label ){
        	
        	if(hasTrackingId){
        		
        		tracker.setScreenName(screenName);

    	        // Send an event hit.
    	        tracker.send(new HitBuilders.EventBuilder()
    	        	    .setCategory(category)
    	        	    .setAction(action)
    	        	    .setLabel(label)
    	        	    .build());
        	}
        	
        }
        
        @JavascriptInterface
        public void showPastilleWORedirect(long time){

        }
    }


	@Override
	public void onCancel() {
		// Schedules the splash teardown in the same way as a completed download.
		mEvHandler.sendEmptyMessage(LoadHandler.MSG_UPLOAD_FINISH);
		
	}

	@Override
	public void onCompleate(boolean withoutErrors) {
		// Tells the page to run SavePathAndShowBackGroundOnIndex. Only an error-free run stores
		// the task's update time, which the next launch passes to GetUpdatesTask.
		mEvHandler.sendEmptyMessage(LoadHandler.MSG_UPLOAD_FINISH);
		Log.i("MainActivity", "Download  compleate "+((withoutErrors)?"OK!":"NON OK!"));
		appView.loadUrl("javascript:SavePathAndShowBackGroundOnIndex()");
		
		if(withoutErrors)
		{
			getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putLong("lastUpdate", mDowloadTask.getTimeLastUpdate()).commit();
		}	
	}
	
	/**
	 * Created on the main thread in onCreate, so its messages change views on the UI thread.
	 */
	private class LoadHandler extends Handler
	{
		public static final int MSG_SPLASH_DISMISS_PROGRESS = 100;
		public static final int MSG_SPLASH_HIDE = 101;
		public static final int MSG_UPLOAD_FINISH = 102;
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
				case MSG_SPLASH_DISMISS_PROGRESS:
				{
					mSplashProgress.setVisibility(View.GONE);
				}break;
				
				case MSG_SPLASH_HIDE:
				{
					mFrameLayout.getChildAt(1).setVisibility(View.GONE);
				}break;
				
				// After a download ends, the progress bar is hidden at 6000 ms and the overlay at
				// 7000 ms.
				case MSG_UPLOAD_FINISH:
				{
					mEvHandler.sendEmptyMessageDelayed(MSG_SPLASH_DISMISS_PROGRESS, 6000);
					mEvHandler.sendEmptyMessageDelayed(MSG_SPLASH_HIDE, 7000);
				}break;
				
			}
			
		}
	}
	
	/**
	 * The ad listener callbacks below are all empty.
	 */
	@Override
	public void noAdListener() {
		
	}

	@Override
	public void onAdCached(AdType arg0) {
		
	}

	@Override
	public void onAdClosed() {
		
	}

	@Override
	public void onAdExpandedListner() {
		
	}

	@Override
	public void onIntegrationError(String s) {
		
	}

	@Override
	public void onAdError(String errorMessage) {
		
	}

	@Override
	public void onAdShowing() {
		
	}

	@Override
	public void onAdLoadedListener() {
		
	}

	@Override
	public void onAdLoadingListener() {
		
	}

	@Override
	public void onAdClickedListener() {
		
	}

	@Override
	public void onCloseListener() {
		
	}
	/**
	 * Copies each non-null fix's latitude and longitude into the Settings singleton for other code
	 * to read.
	 */
	private class GeolocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if(null != location){
				Settings settings = Settings.getInstance();
				settings.setLatitude(location.getLatitude());
				settings.setLongitude(location.getLongitude());
				Log.d("LOCATION", "Latitude = " + location.getLatitude() + ", Longitute = " + location.getLongitude());
			}
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {}
		
	}
	
	/**
	 * Shows pushed alerts as dialogs. A message starting with NEWS or FLYER makes OK open that
	 * inner page in the web view; any other message gets a plain OK. A null message is ignored.
	 */
	private class IntentReceiver extends BroadcastReceiver {
		
		private AlertDialog dialog;
		private AlertDialog.Builder builder;

        @Override 
        public void onReceive(Context context, Intent intent) { 
            String pushedMessage = intent.getStringExtra("alert");
            
            long timeOpened = getSharedPreferences(PREFERENCES, MODE_PRIVATE ).getLong("lastOpenedDate", 0);
            
            if( pushedMessage != null ){
            	builder = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(getString(R.string.app_name)).setMessage(pushedMessage);
            	if(pushedMessage.startsWith("NEWS")){
    				
    				builder.setPositiveButton(getString(android.R.string.ok), new  DialogInterface.OnClickListener() {
    					
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						appView.loadUrl("javascript:goToInnerPage('news')");
    						
    					}
    				});
    				
    			} else if(pushedMessage.startsWith("FLYER")){
    				builder.setPositiveButton(getString(android.R.string.ok), new  DialogInterface.OnClickListener() {
    					
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						appView.loadUrl("javascript:goToInnerPage('flyer')");
    						
    					}
    				});
    			}else {
    				builder.setPositiveButton(getString(android.R.string.ok), null);
    			}
            	
            	dialog = builder.create();
            	dialog.show();
            }
            
        } 
	}

	
}
