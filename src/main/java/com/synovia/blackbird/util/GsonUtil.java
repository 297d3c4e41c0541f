package com.synovia.blackbird.util;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class GsonUtil {

    /**
     * The file's JSON as clazz, or null when the file cannot be read or parsed.
     */
    public static <T> T fromJsonFile(File file, Class<T> clazz) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return new Gson().fromJson(reader, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
