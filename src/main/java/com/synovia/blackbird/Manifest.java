/*
 * Holds one custom permission name for push messages as a constant.
 */
package com.synovia.blackbird;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.synovia.blackbird.permission.JPUSH_MESSAGE";
  }
}
