/*
 * Fluent builder that collects string parameters into a map, storing null or the literal "null" as
 * an empty string. build returns the live map, so later add calls still change it.
 */
package com.synovia.blackbird.support;

import java.util.HashMap;
import java.util.Map;

public class ParamBuilder {

    private Map<String, String> pm = new HashMap<String, String>();

    public static ParamBuilder createBuilder() {
        return new ParamBuilder();
    }

    public ParamBuilder add(String key, String p) {
        // Example: add("a", null) and add("a", "null") both store "a" as ""; addAll copies values
        // unchanged.
        if(p != null && !p.equals("null")) {
            pm.put(key, p);
        } else {
            pm.put(key, "");
        }
        return this;
    }

    public ParamBuilder addAll(Map<String, String> map) {
        pm.putAll(map);
        return this;
    }

    public Map<String, String> build() {
        return pm;
    }

}
