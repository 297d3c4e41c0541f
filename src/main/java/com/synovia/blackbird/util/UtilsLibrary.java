package com.synovia.blackbird.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.synovia.blackbird.StartActivity;

import org.xwalk.core.XWalkUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UtilsLibrary {

    /**
     * Where the bundled web pages are unpacked: a folder on external storage.
     */
    public static final String WWW_PATH = Environment.getExternalStorageDirectory().getPath() + "/blackbird/www";

    /**
     * Unpacks every entry of zis under dir, keeping the entries' paths. The context and the last
     * argument are not needed for that.
     */
    public static void unZip(Context context, ZipInputStream zis, String dir, int flag) throws IOException {
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File file = new File(dir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = zis.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    /**
     * Starts the app again from StartActivity in a fresh task.
     */
    public static void restart(Context context) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Downloads the Crosswalk runtime from url, reporting to the activity; a malformed url throws.
     */
    public static <T extends Activity & XWalkUpdater.XWalkBackgroundUpdateListener> void updateCrosswalk(
            T activity, String url) throws MalformedURLException {
        new URL(url);
        XWalkUpdater updater = new XWalkUpdater(activity, activity);
        updater.setXWalkApkUrl(url);
        updater.updateXWalkRuntime();
    }
}
