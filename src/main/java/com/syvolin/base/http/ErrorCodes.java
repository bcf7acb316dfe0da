/*
 * Integer codes that the server returns, gathered as compile-time constants. Each name except
 * TOKEN_EXPIRED repeats its own value, so changing a number means renaming the constant too. No
 * two constants share a value, so any of them can serve as a case label in a single switch.
 * RetrofitUtil compares TOKEN_EXPIRED against a failed response's code to trigger a logout event.
 */
package com.syvolin.base.http;

/**
 * 错误码返回集合
 */
public class ErrorCodes {
  /**
   * These are static final int literals, so javac inlines them into callers; a changed value only
   * takes effect in classes recompiled against it.
   */
  public static final int CODE_41403 = 41403;
  public static final int CODE_41404 = 41404;
  public static final int CODE_41405 = 41405;
  public static final int CODE_41406 = 41406;
  public static final int CODE_41407 = 41407;
  public static final int CODE_41409 = 41409;
  public static final int CODE_41412 = 41412;
  public static final int CODE_41413 = 41413;
  public static final int CODE_40110 = 40110;
  public static final int CODE_40111 = 40111;
  public static final int CODE_40112 = 40112;
  public static final int CODE_40120 = 40120;
  public static final int CODE_41502 = 41502;
  public static final int CODE_50107 = 50107;
  public static final int CODE_51010 = 51010;
  public static final int CODE_51021 = 51021;
  public static final int CODE_51022 = 51022;
  public static final int CODE_51016 = 51016;
  public static final int CODE_51018 = 51018;
  public static final int CODE_51020 = 51020;
  public static final int CODE_51125 = 51125;
  public static final int CODE_50004 = 50004;
  public static final int CODE_53004 = 53004;
  public static final int CODE_53005 = 53005;
  public static final int CODE_54011 = 54011;
  public static final int CODE_54003 = 54003;
  public static final int CODE_200 = 200;
  public static final int CODE_54007 = 54007;
  /**
   * Negative and zero values sit in the same space as the positive codes, so callers compare them
   * as plain ints with no sign handling.
   */
  public static final int CODE_NEG_13 = -13;
  public static final int CODE_0 = 0;


  public static final int CODE_96008 = 96008;

  public static final int CODE_52000 = 52000;
  public static final int CODE_52001 = 52001;
  public static final int CODE_52301 = 52301;
  public static final int CODE_52302 = 52302;
  public static final int CODE_52303 = 52303;
  public static final int CODE_52304 = 52304;
  public static final int CODE_52305 = 52305;
  public static final int CODE_52306 = 52306;
  public static final int CODE_52307 = 52307;
  public static final int CODE_52308 = 52308;
  public static final int CODE_52309 = 52309;
  public static final int CODE_NEG_10002 = -10002;

  public static final int CODE_NEG_10003 = -10003;

  public static final int CODE_20000 = 20000;

  public static final int CODE_20200 = 20200;
  public static final int CODE_20201 = 20201;

  /**
   * RetrofitUtil.emitResponse checks this value on every failed response. When the code is 20202,
   * it posts LogoutEvent(2) after signalling the error.
   */
  public static final int TOKEN_EXPIRED = 20202;//token过期
  public static final int CODE_20219 = 20219;
  public static final int CODE_20231 = 20231;
  public static final int CODE_20240 = 20240;
  public static final int CODE_20241 = 20241;
  public static final int CODE_20242 = 20242;
  public static final int CODE_20243 = 20243;
  public static final int CODE_20250 = 20250;
  public static final int CODE_20253 = 20253;
  public static final int CODE_20254 = 20254;
  public static final int CODE_20261 = 20261;
  public static final int CODE_20272 = 20272;
  public static final int CODE_20274 = 20274;
  public static final int CODE_30103 = 30103;
  public static final int CODE_30104 = 30104;
  public static final int CODE_30105 = 30105;
  public static final int CODE_30301 = 30301;
  public static final int CODE_30302 = 30302;

  public static final int CODE_41401 = 41401;
  public static final int CODE_41402 = 41402;

}
