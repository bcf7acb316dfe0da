package com.xiaomi.h264videoplayer;

/**
 * Auto-generated resource reference class.
 */
public final class R
{
  private R()
  {
  }

  public static final class string
  {
    private string()
    {
    }

    public static final int app_name = 2131821186;
  }
}
