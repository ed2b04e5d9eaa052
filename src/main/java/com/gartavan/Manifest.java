/*
 * Holds one permission-name string constant in a nested permission class.
 */
package com.gartavan;

public final class Manifest {
  public static final class  permission {
    public static final String JPUSH_MESSAGE="cn.com.newbest.newschool.permission.JPUSH_MESSAGE";
  }
}
