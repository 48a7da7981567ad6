/*
 * Offers an update package named in a server notice, then reuses, copies or downloads it.
 * handleUpdateInfo reads the notice and shows the prompt, and the prompt's download button calls
 * startDownload. startDownload rejects names that escape the target folders, shows the completion
 * dialog if "/downloadFile/" already holds the package, copies it there if only "/download/" does,
 * and otherwise enqueues a DownloadManager request and registers downloadReceiver. Each completion
 * broadcast runs queryDownloadStatus, which on success copies the file from the public Downloads
 * folder into downloadDir via copyFile, ending in showDownloadCompleteDialog. The singleton's
 * fields carry apkName, downloadDir, downloadManager and downloadId between these steps, so
 * startDownload sets them before any broadcast arrives.
 */
package com.kf.framework;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that asks whether to fetch an update package. It downloads the package with
 * DownloadManager into the public Download folder, keeps a copy under "/downloadFile/", and
 * shows the copy's path when done.
 */
public class ApkDownloader {
	/**
	 * Static and overwritten by each getInstance call, so the latest caller's activity also hosts
	 * the download prompt and the receiver registration.
	 */
	private static Activity activity;
	private static ApkDownloader instance;

	private String account = null;
	private String password = null;
	/**
	 * Set by handleUpdateInfo and reused as the first line of the completion dialog's message.
	 */
	private String content = null;
	private String downloadUrl = null;
	private String title = null;
	private String logTag = "ShowDownDialogUtils";

	/**
	 * Set in startDownload before any branch runs, and read by queryDownloadStatus as the copy's
	 * destination folder.
	 */
	private File downloadDir;
	/**
	 * The notice title without ".apk"; it is set only after the folder checks pass, and the
	 * success branch rebuilds both paths from it.
	 */
	private String apkName;
	/**
	 * Written only on a successful download, to the file's path in the public Downloads folder;
	 * startDownload's local of the same name leaves this field alone.
	 */
	private String newApkPath;
	private DownloadManager downloadManager;
	/**
	 * Returned by enqueue and used as the query filter; a later enqueue replaces it.
	 */
	private long downloadId;

	/**
	 * Locks on the class so that concurrent first calls create only one instance. Each call stores
	 * its activity, and the dialogs and toasts that follow use it.
	 */
	public static ApkDownloader getInstance(Activity activity) {
		synchronized (ApkDownloader.class) {
			if (null == instance) {
				instance = new ApkDownloader();
			}
			ApkDownloader.activity = activity;
		}
		return instance;
	}

	private ApkDownloader() {
	}

	/**
	 * 复制单个文件
	 *
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 */
	public void copyFile(String oldPath, String newPath) {

		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int byteSum = 0;
			int byteRead = 0;
			File oldfile = new File(oldPath);
			File newFile = new File(newPath);
			// An existing destination is never overwritten: the dialog is shown for it as if the
			// copy had just finished. If neither file exists, nothing is logged or shown.
			if (newFile.exists()) { // 文件存在时
				Log.i(logTag, "文件已存在");
				showDownloadCompleteDialog(activity, newPath);
			} else if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				Log.i(logTag, "正在拷贝....");
				while ((byteRead = inStream.read(buffer)) != -1) {
					byteSum += byteRead; // 字节数 文件大小
					fs.write(buffer, 0, byteRead);
				}
				// The dialog opens here, before the finally block closes both streams.
				if (new File(newPath).exists()) {
					Log.i(logTag, "文件已拷贝完");
					showDownloadCompleteDialog(activity, newPath);
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
			if (fs != null) { // 不留下不完整的副本
				new File(newPath).delete();
			}

		} finally {
			// Errors while copying or closing are only printed, so callers get no success or
			// failure signal; a copy that failed midway was deleted above.
			try {
				if (inStream != null)
					inStream.close();
				if (fs != null) {
					fs.flush();
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Builds its message from the notice's content plus the path; every caller passes the static
	 * activity.
	 */
	private void showDownloadCompleteDialog(Activity activity, String newPath) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("下载完成").setMessage(content + "\n新包路径：" + newPath)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	// 注册一个广播，用于监听系统的下载完成事件。
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		// Any download-complete broadcast lands here, not only this one's; because the query
		// filters by downloadId, another download finishing reports this download's current status
		// instead, such as the running toast.
		@Override
		public void onReceive(Context context, Intent intent) {

			// 检查下载状态
			queryDownloadStatus();
		}
	};

	/**
	 * Called from the prompt's download button with the notice title as name; the Request built
	 * below is enqueued only when neither stored copy exists.
	 */
	@TargetApi(11)
	private void startDownload(String url, String name) {
		// 使用DownloadManager下载
		String apkFileName = name + ".apk";
		// Each of the three folders must contain "<name>.apk" after canonical resolution; a title
		// such as "../x" resolves above the folder, fails the prefix test and stops here with a
		// failure toast before any field changes.
		if (!isInDirectory(Environment.getExternalStoragePublicDirectory("/download/"), apkFileName)
				|| !isInDirectory(Environment.getExternalStoragePublicDirectory("/downloadFile/"), apkFileName)
				|| !isInDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
						apkFileName)) {
			Log.w(logTag, "invalid apk name: " + name);
			Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		this.apkName = name;
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

		request.setAllowedOverRoaming(false);// 漫游网络是否可以下载

		// 设置文件类型，可以在下载结束后自动打开该文件
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));

		request.setMimeType(mimeString);

		// 在通知栏显示，默认就是显示的
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setVisibleInDownloadsUi(true);

		// Assigned before the branches so that both the copy branch and the later success handler
		// have a destination folder.
		downloadDir = Environment.getExternalStoragePublicDirectory("/downloadFile/");
		if (downloadDir == null) {
			throw new IllegalStateException("Failed to get external storage public directory");
		}

		// A regular file at this path, or a failed mkdirs, throws IllegalStateException out into
		// the button's click handler.
		if (downloadDir.exists()) {
			if (!downloadDir.isDirectory()) {
				throw new IllegalStateException(
						downloadDir.getAbsolutePath() + " already exists and is not a directory");
			}
		} else {
			if (!downloadDir.mkdirs()) {
				throw new IllegalStateException("Unable to create directory: " + downloadDir.getAbsolutePath());
			}
		}
		String filePath = downloadDir.getAbsolutePath();

		Log.i(logTag, "downloadFile: " + filePath);
		String oldApkPath = Environment.getExternalStoragePublicDirectory("/download/").getAbsolutePath()
				+ File.separator + this.apkName + ".apk";
		String newApkPath = Environment.getExternalStoragePublicDirectory("/downloadFile/").getAbsolutePath()
				+ File.separator + this.apkName + ".apk";
		final File old = new File(oldApkPath);
		File newFile = new File(newApkPath);
		// An existing "/downloadFile/" copy wins, then a package already in "/download/" is
		// copied, and only when neither exists is anything fetched.
		if (newFile.exists()) {
			showDownloadCompleteDialog(activity, newApkPath);
		} else if (old.exists()) {
			copyFile(oldApkPath, downloadDir.getAbsolutePath() + File.separator + this.apkName + ".apk");

		} else {

			Toast.makeText(activity, "正在后台下载，请稍后！", Toast.LENGTH_LONG).show();

			// DownloadManager writes into the public Downloads folder; the copy into downloadDir
			// happens in queryDownloadStatus after success.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, this.apkName + ".apk");
			// 注册广播，监听下载状态
			downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			downloadId = downloadManager.enqueue(request);
			activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}

	}

	/**
	 * True only when fileName resolves strictly below dir: with dir "/sdcard/download", "a.apk"
	 * gives "/sdcard/download/a.apk" and passes, while "../a.apk" gives "/sdcard/a.apk" and fails.
	 * A null dir or an IOException gives false, which startDownload treats as an invalid name.
	 */
	private static boolean isInDirectory(File dir, String fileName) {
		if (dir == null) {
			return false;
		}
		try {
			String base = dir.getCanonicalPath();
			String target = new File(dir, fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/*
	 * 检查下载状态
	 */
	@SuppressWarnings("static-access")
	private void queryDownloadStatus() {
		@SuppressWarnings("static-access")
		DownloadManager.Query query = new DownloadManager.Query();
		// Only the most recent enqueue is tracked. An empty cursor or an unlisted status does
		// nothing. The cursor is closed after the status is handled.
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			// Paused, pending and running only show a toast; each later broadcast queries again.
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				Log.i(logTag, "下载暂停");
				Toast.makeText(activity, "下载暂停", Toast.LENGTH_SHORT).show();
				break;
			case DownloadManager.STATUS_PENDING:
				Log.i(logTag, "下载延迟");
				Toast.makeText(activity, "下载延迟", Toast.LENGTH_SHORT).show();
				break;
			case DownloadManager.STATUS_RUNNING:
				Log.i(logTag, "正在下载,请稍后");
				Toast.makeText(activity, "正在下载,请稍后", Toast.LENGTH_SHORT).show();
				break;

			case DownloadManager.STATUS_SUCCESSFUL:
				Log.i(logTag, "下载完成,请安装");
				File oldfile = Environment.getExternalStoragePublicDirectory("/download/");
				// Matches the destination set in startDownload, so this points at the file
				// DownloadManager just wrote.
				newApkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
						.getAbsolutePath() + File.separator + this.apkName + ".apk";
				Log.i(logTag, "原包路径： " + oldfile.getAbsolutePath() + File.separator + this.apkName + ".apk");
				Log.i(logTag, "新包路径： " + downloadDir.getAbsolutePath() + File.separator + this.apkName + ".apk");
				// If downloadDir already holds the file, copyFile skips the copy and only shows
				// the dialog.
				copyFile(newApkPath, downloadDir.getAbsolutePath() + File.separator + this.apkName + ".apk");
				break;
			case DownloadManager.STATUS_FAILED:
				Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		c.close();
	}

	/**
	 * Reads the fields in order. A notice that lacks a key is only printed, and no dialog is shown.
	 */
	public void handleUpdateInfo(JSONObject notice) {
		try {
			// getString throws on the first missing key, so earlier fields keep their new values
			// and later ones keep the old: with no "title", account and password are updated while
			// title, content and downloadUrl stay as before.
			account = notice.getString("account");

			password = notice.getString("password");

			title = notice.getString("title");

			content = notice.getString("content");

			downloadUrl = notice.getString("download_url");

			Log.i(logTag, "account=" + account + " password=***" + " title=" + title + " content=" + content
					+ " download_url=" + downloadUrl);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		showDownloadDialog(account, password, title, content, downloadUrl);
	}

	/**
	 * "去下载" is attached as the negative button and "取消" as the positive one; only the former
	 * starts a download.
	 */
	private void showDownloadDialog(final String account, final String password, final String title,
			final String content, final String downloadUrl) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(content)
				.setNegativeButton("去下载", new DialogInterface.OnClickListener() {

					@SuppressWarnings("unused")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PackageManager pm = activity.getApplication().getPackageManager(); // 获得PackageManager对象
						List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
						for (PackageInfo packageInfo : packages) {
							String packageNames = packageInfo.applicationInfo.loadLabel(pm).toString();
						}
						dialog.dismiss();

						// The notice title doubles as the file name, so startDownload's folder
						// checks apply to the title.
						startDownload(downloadUrl, title);
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}
}
