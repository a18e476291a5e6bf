/*
 * Holds the app's custom JPush message permission name, formed from the package name.
 */
package com.pelnora.bizapp;

public final class Manifest {
  public static final class permission {
    /**
     * 自定义权限，需要定义一个唯一的权限名称(具体格式参照系统预定义权限foo.permission.bar)。
     * 一般格式为：包名.permission.XXX
     */
    public static final String JPUSH_MESSAGE = "com.pelnora.bizapp.permission.JPUSH_MESSAGE";
  }
}
