/*
 * Keeps app icons as files under the app's external Pictures directory, one file per package,
 * named by NameEncoder.encode plus ".jpg". cacheIcon downloads an icon into the "wake-icons"
 * folder on a background thread, and only when its file is absent. loadIcon later decodes a file
 * from a given folder name, so a caller must pass "wake-icons" as baseDir to read what cacheIcon
 * stored. Both methods create the folder when it is missing.
 */
package com.milenor.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.kf.utils.KFLog;
import com.milenor.wake.NameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IconCache {

    public static void cacheIcon(Context context,String packageName,String iconUrl) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "wake-icons");
        if (!dir.exists()){
            dir.mkdirs();
        }
        final File file = new File(dir, NameEncoder.encode(packageName) + ".jpg");

        // An existing file is never refreshed, so a changed icon URL has no effect until the file
        // is removed.
        if (file.exists()) {
            KFLog.i("kf_framework", packageName + " icon exists : " + file.getAbsolutePath());
            return;
        }
        // Returns before the download finishes, so a loadIcon call right after may still find no
        // file or a partly written one.
        downloadIcon(iconUrl, file,null);
    }


    /**
     * Errors are printed, and a file that a failed download began is deleted, so that the next
     * cacheIcon fetches it again. The callback, when given, runs on the download thread, not the
     * caller's.
     */
    private static void downloadIcon(final String url ,final File file ,final DownloadCallback callback) {
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL imgUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) imgUrl
                            .openConnection();

                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    int len = 0;
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                    if (callback != null){
                        callback.onComplete();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                }
            }
        });

        downloadThread.start();
    }

    public static Bitmap loadIcon(Context context,String packageName,String baseDir) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + baseDir);
        if (!dir.exists()){
            dir.mkdirs();
        }
        final String fileName = NameEncoder.encode(packageName);
        final File file = new File(dir, fileName + ".jpg");

        if (!file.exists()) {
            KFLog.i("kf_framework", packageName + " icon not exists : " + file.getAbsolutePath());
            // A missing file gives null, so callers must handle an icon that was never downloaded
            // or has not finished yet.
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = 60;
        options.outWidth = 60;

        // decodeFile also returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public interface DownloadCallback{
        void onComplete();
    }
}
