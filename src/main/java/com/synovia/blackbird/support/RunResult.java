/*
 * An immutable pair of a success flag and a message, both set in the constructor and only read
 * through the getters.
 */
package com.synovia.blackbird.support;

public class RunResult {
    private final boolean success;
    private final String message;

    public RunResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
