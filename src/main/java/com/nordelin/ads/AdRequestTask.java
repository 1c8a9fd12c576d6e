/*
 * Fetches one URL with an HTTP GET on an AsyncTask background thread and hands the response
 * headers and body to a listener on the UI thread. doInBackground converts its arguments to URLs
 * and calls fetch. fetch stores the body and headers in fields and returns SUCCESS or FAILED.
 * onPostExecute then passes those fields, not the status, to the listener.
 */
package com.nordelin.ads;

import android.os.AsyncTask;

import com.nordelin.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

public class AdRequestTask extends AsyncTask {

	public static final String SUCCESS = "success";
	public static final String FAILED = "failed";
	private String responseBody;
	private Map responseHeaders;
	private AdRequestTaskListener listener;

	public AdRequestTask(AdRequestTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the first URL is used. An empty array or any exception while connecting or reading
	 * lands in the catch, which logs a network error and returns FAILED, leaving body and headers
	 * unset if nothing was read.
	 */
	protected String fetch(URL... params) {
		InputStream inputStream = null;
		try {
			HttpURLConnection con = (HttpURLConnection) params[0].openConnection();
			con.setUseCaches(false);
			con.setRequestMethod("GET");
			con.setReadTimeout(10000);
			con.connect();
			inputStream = con.getInputStream();

			BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line terminators, so a multi-line body is joined with no separators.
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
			this.responseBody = sb.toString();
			this.responseHeaders = con.getHeaderFields();

			return SUCCESS;
		} catch (Exception e) {
			Log.e(ErrorCode.NETWORK_ERROR, e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(ErrorCode.UNSPECIFIED, e);
				}
			}
		}
		return FAILED;
	}

	protected void deliverResult(String response) {
		super.onPostExecute(response);

		if (listener != null) {
			// The listener gets no status string; on failure it sees whatever fetch stored, which
			// is null when nothing was read.
			listener.onPostExecute(responseHeaders, responseBody);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// AsyncTask passes an Object array, and copying it into a URL array gives fetch typed
		// URLs; an element that is not a URL makes this copy throw.
		return fetch(Arrays.copyOf(params, params.length, URL[].class));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		if (listener != null) {
			listener.onCancelled();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String)result);
	}

	public static interface AdRequestTaskListener {
		public void onCancelled();
		public void onPostExecute(Map headers, String responseBody);
	}
}
