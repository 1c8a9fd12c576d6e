/*
 * Looks up the device advertising ID and the limit-ad-tracking flag from Google Play services on a
 * background thread and reports them to a listener. request either answers at once from a stored
 * ID or runs the task. The result is kept in fields, a random UUID with tracking limited is used
 * on failure, and the listener callback is posted through a Handler made in the constructor.
 */
package com.nordelin.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.nordelin.common.AsyncTasks;
import com.nordelin.common.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class AdvertisingIdInfo extends AsyncTask {

	public interface AdvertisingIdInfoListener {
		public void advertisingIdInfoIsReady(AdvertisingIdInfo advertisingIdInfo);
	}
	
	private static String SUCCESS = "success";
	private static String FAILED = "failed";
	private AdvertisingIdInfoListener listener;
	private Context context;
	private String advertisingId;
	private boolean limitAdTracking;
	private Handler handler;
	
	public AdvertisingIdInfo(Context context, AdvertisingIdInfoListener listener) {
		this.context = context;
		this.listener = listener;
		// Bound to the looper of the thread that builds this object, which is where the ready
		// callback runs.
		handler = new Handler();
	}
	
	protected String fetchAdvertisingId(String... params) {
		try {
			AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
			advertisingId = advertisingIdInfo.getId();
			limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
			return SUCCESS;
		}
		catch(Exception e) {
			Log.e(ErrorCode.UNSPECIFIED, e);
			return FAILED;
		}
	}
	
	protected void handleResult(String result) {
		
		final AdvertisingIdInfo self = this;
		
		final Runnable readyCallback = new Runnable() {
			@Override
			public void run() {
				Log.d("advertising id info is ready.");
				listener.advertisingIdInfoIsReady(self);	
			}
		};
		
		if (result.equals(FAILED)) {
			// On failure a fresh random UUID is used and tracking is reported as limited, so the
			// listener still receives an ID.
			advertisingId = UUID.randomUUID().toString();
			limitAdTracking = true;
		}
		
		// Posted rather than called directly, so the listener runs on a later turn of the
		// handler's looper.
		handler.post(readyCallback);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchAdvertisingId((String[])params);
	}

	
	public String getAdvertisingId() {
		return advertisingId;
	}
	
	public boolean isLAT() {
		return limitAdTracking;
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String)result);
	}
	
	public void request() {
		
		// Once an ID is stored, the listener is called synchronously and the task is not run
		// again; an AsyncTask instance can execute only once.
		if (advertisingId != null) {
			listener.advertisingIdInfoIsReady(this);
			return;
		}
		
		AsyncTasks.safeExecuteOnExecutor(this, new String[]{});
	}

}
