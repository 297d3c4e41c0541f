/*
 * Static helpers that store and read string key-value data through DataAccess, using the
 * application instance as the context, plus a small builder that collects request parameters into
 * a HashMap. Every data call relies on ApplicationExt.onCreate having set the instance first.
 */
package com.synovia.blackbird.base;

import android.content.Context;

import com.synovia.blackbird.support.DataAccess;

import java.util.HashMap;
import java.util.Map;

public class BaseService {

    public static void putData(String key, String obj) {
        DataAccess.put(getContext(), key, obj);
    }

    public static boolean removeData(String key) {
        return DataAccess.remove(getContext(), key);
    }

    public static String getData(String key) {
        return DataAccess.get(getContext(), key);
    }

    public static String getData(String key, String def) {
        return DataAccess.get(getContext(), key, def);
    }

    /**
     * The mContext argument is ignored, and the application context is used instead.
     */
    public static boolean contains(Context mContext, String key) {
        return DataAccess.contains(getContext(), key);
    }

    public static Context getContext() {
        return ApplicationExt.getInstance();
    }

    public static class ParamsBuilder {
        private Map<String, Object> params;

        public ParamsBuilder() {
            params = new HashMap<>();
        }

        public ParamsBuilder(String name, Object value) {
            this();
            params.put(name, value);
        }

        /**
         * Returns this so calls can be chained, and a repeated name overwrites the earlier value;
         * for example, append("a",1).append("a",2) leaves a=2.
         */
        public ParamsBuilder append(String name, Object value) {
            params.put(name, value);
            return this;
        }

        /**
         * Returns the builder's own map rather than a copy, so later appends show up in it.
         */
        public Map<String, Object> getParams() {
            return params;
        }
    }

    public static ParamsBuilder createParamsBuilder(String name, Object value){
        return new ParamsBuilder(name, value);
    }
}
