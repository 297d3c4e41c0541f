package com.synovia.blackbird.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelper {

    /**
     * Writes the picture at path as a JPEG of the given quality to fileName in the picture folder,
     * with addressName written at its lower left when one is given.
     */
    public static File compressImage(String path, String fileName, String addressName, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (!StringUtil.isEmpty(addressName)) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(bitmap.getWidth() / 30f);
            new Canvas(bitmap).drawText(addressName, 10, bitmap.getHeight() - 10, paint);
        }
        File file = new File(FileHelper.getPicBaseFile(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e("ImageHelper", "cannot write " + file, e);
        }
        bitmap.recycle();
        return file;
    }
}
