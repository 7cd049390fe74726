/*
 * Downloads an image once into Applications.ALBUM_PATH on a background thread and reports the
 * cached file on the main thread; it also decodes raw resources as RGB_565 bitmaps.
 */
package com.example.toners.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片工具：下载并缓存图片，读取资源位图
 */
public class AppImgUtils {

	public interface OnLoadImageListener {
		void OnLoadImage(String path, String bitmapPath);
	}

	/**
	 * 图片缓存在ALBUM_PATH下，已缓存时直接回调；回调在主线程
	 */
	public static void onLoadImage(final URL url, final String fileName, final OnLoadImageListener listener) {
		// Bound to the main looper, so the listener runs on the UI thread whatever thread calls
		// this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final File file = new File(Applications.ALBUM_PATH, fileName);
				try {
					// A cached file skips the download. With no cache and a null url it returns
					// without calling back.
					if (!file.exists()) {
						if (url == null)
							return;
						AppUtils.isExist(Applications.ALBUM_PATH);
						InputStream is = url.openStream();
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.close();
						is.close();
					}
					// Runs for both a fresh download and a cache hit, passing the full path and
					// the bare file name.
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.OnLoadImage(file.getPath(), fileName);
						}
					});
				} catch (Exception e) {
					// A failed download is logged and the listener is not called.
					Applications.WriteLocalLog("img=" + e.getMessage());
				}
			}
		}.start();
	}

	public static Bitmap readBitMap(Context con, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and has no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(con.getResources().openRawResource(resId), null, opt);
	}
}
