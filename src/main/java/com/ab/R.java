package com.ab;

/**
 * 自增长ID对象，描述所有Android环境下管理到的资源，包括图片、视频、资源布局、UI布局，一些常用值
 * 
 */
public final class R
{
  public static final class drawable
  {
    public static final int ic_launcher = 2130837553;
  }

  public static final class string
  {
    public static final int app_name = 2131165184;
  }
}
