/*
 * Stand-in for com.umeng.update.UmengUpdateAgent (Umeng update SDK), written from the app's
 * callers. An update service can't be had here, so the latest published version is a setting: the
 * system properties umeng.update.versionCode, umeng.update.versionName and umeng.update.path (its
 * download address); with umeng.update.versionCode unset nothing newer is published.
 * update(context) answers later on the main thread, with the settings then in force: 3 when there
 * is no network connection, 2 when only-wifi is set (the SDK's default) and the active network is
 * not wifi, 0 with an UpdateResponse when the published versionCode is above the installed app's,
 * else 1. The set listener gets the answer; with no listener and auto-popup on (the default) an
 * update shows the dialog itself.
 * showUpdateDialog shows a plain AlertDialog (version name, update / later); "update" downloads the
 * address on a background thread into the app's files (update.apk) and reports OnDownloadStart,
 * OnDownloadUpdate and OnDownloadEnd (1 done, 0 failed) to the download listener on the main thread.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {

	private static final int STATUS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;
	private static final int STATUS_NO_WIFI = 2;
	private static final int STATUS_NO_NETWORK = 3;

	private static boolean onlyWifi = true;
	private static boolean autoPopup = true;
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	private UmengUpdateAgent() {
	}

	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int status = status(context);
				UpdateResponse response = status == STATUS_UPDATE ? new UpdateResponse(
						System.getProperty("umeng.update.versionName", ""),
						System.getProperty("umeng.update.path", "")) : null;
				if (updateListener != null) {
					updateListener.onUpdateReturned(status, response);
				} else if (autoPopup && response != null) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	private static int status(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return STATUS_NO_NETWORK;
		}
		if (onlyWifi && network.getType() != ConnectivityManager.TYPE_WIFI) {
			return STATUS_NO_WIFI;
		}
		String published = System.getProperty("umeng.update.versionCode");
		int installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return published != null && Integer.parseInt(published.trim()) > installed ? STATUS_UPDATE
				: STATUS_NO_UPDATE;
	}

	public static void setUpdateOnlyWifi(boolean only) {
		onlyWifi = only;
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("最新版本：" + response.version)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(context.getApplicationContext(), response.path);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** Downloads the address into the app's files, reporting to the download listener. */
	private static void download(final Context context, final String path) {
		final UmengDownloadListener listener = downloadListener;
		final Handler main = new Handler(Looper.getMainLooper());
		if (listener != null) {
			listener.OnDownloadStart();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(context.getFilesDir(), "update.apk");
				int result = 0;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					long length = connection.getContentLength();
					long done = 0;
					int shown = -1;
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						done += n;
						final int percent = length > 0 ? (int) (done * 100 / length) : 0;
						if (percent != shown && listener != null) {
							shown = percent;
							main.post(new Runnable() {
								@Override
								public void run() {
									listener.OnDownloadUpdate(percent);
								}
							});
						}
					}
					out.close();
					in.close();
					result = 1;
				} catch (IOException e) {
					Log.w("UmengUpdateAgent", "cannot download " + path, e);
					file.delete();
				}
				final int end = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.OnDownloadEnd(end, file.getPath());
						}
					}
				});
			}
		}, "UmengUpdateAgent").start();
	}
}
