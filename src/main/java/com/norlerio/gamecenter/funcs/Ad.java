/*
 * Downloads a banner image on a background task, reports success or failure to the native layer as
 * a JSON status, and lets the game show it as a clickable view that opens the ad link. Load, Show
 * and Refresh share the static url, link, bitmap and view. Show does nothing until a Load has
 * produced an image, and Refresh repeats the last Load with the same url and link.
 */
package com.norlerio.gamecenter.funcs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.norlerio.gamecenter.inter.Cocos2dxNativeCenter;

import java.io.InputStream;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Ad {
	private static String url;
	private static String url_link;
	private static Bitmap image;
	private static ImageView banner;

	public static void Load(String _url, String _url_link)
	{
		url = _url;
		url_link = _url_link;
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				// A bad URL, a failed connection or an undecodable stream gives null, and
				// onPostExecute reports null as status 1.
				try (InputStream in = new URL(params[0]).openStream()) {
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result == null) {
					Cocos2dxNativeCenter.AdLoadReceived("{\"msg\": \"empty response\", \"status\":\"1\"}");
					return;
				}
				image = result;
				if (banner != null)
					banner.setImageBitmap(image);
				Cocos2dxNativeCenter.AdLoadReceived("{\"status\":\"0\"}");
			}
		}.execute(_url);
	}

	public static void Show()
	{
		if (image == null)
			return;
		final Activity activity = (Activity) Cocos2dxActivity.getContext();
		activity.runOnUiThread(() -> {
			// A new view is built when none exists or when the game activity has been recreated,
			// because the old view belongs to the previous activity.
			if (banner == null || banner.getContext() != activity) {
				banner = new ImageView(activity);
				banner.setOnClickListener(v -> Cocos2dxNativeCenter.openUrl(url_link));
				activity.addContentView(banner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			banner.setImageBitmap(image);
		});
	}

	public static void Refresh()
	{
		Load(url, url_link);
	}
}
