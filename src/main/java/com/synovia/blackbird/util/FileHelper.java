package com.synovia.blackbird.util;

import android.os.Environment;
import android.util.Log;

import com.synovia.blackbird.support.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileHelper {

    /**
     * The picture folder on external storage, created when missing.
     */
    public static File getPicBaseFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), "blackbird/pic");
        dir.mkdirs();
        return dir;
    }

    /**
     * The file's bytes as Base64, or null when it cannot be read.
     */
    public static String getPhotoStr(File file) {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return Base64.encode(data);
        } catch (IOException e) {
            Log.e("FileHelper", "cannot read " + file, e);
            return null;
        }
    }

    public static void deleteOriFile(File file) {
        file.delete();
    }
}
