// Stand-in for the ad SDK's image loader: GETs a bitmap into an ImageView; the SDK's icon CDN is read from cdnOrigin (a server on this machine), and stays blank while that is null.
package com.nordelin.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nordelin.ads.ErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HttpGetImageViewBitmapTask extends AsyncTask<String, Void, Bitmap> {
	private static final String CDN = "http://cdn.apvdr.com";
	public static String cdnOrigin;
	private final ImageView imageView;

	public HttpGetImageViewBitmapTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		String url = urls[0];
		if (url.startsWith(CDN)) {
			if (cdnOrigin == null) {
				return null;
			}
			url = cdnOrigin + url.substring(CDN.length());
		}
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(ErrorCode.NETWORK_ERROR, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
