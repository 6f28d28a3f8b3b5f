/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.lorvilia.caihongtoforcustomer;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE = "com.lorvilia.caihongtoforcustomer.permission.JPUSH_MESSAGE";
  }
}
