package com.synovia.blackbird.dto;

/**
 * The web pages' manifest.json.
 */
public class VersionConfigBean {

    private String version;

    public String getVersion() {
        return version;
    }
}
