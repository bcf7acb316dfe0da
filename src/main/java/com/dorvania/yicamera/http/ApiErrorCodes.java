/*
 * Names the integer result codes as public compile-time constants; the class holds no other fields
 * and no behaviour. Java inlines each value into the code that uses it at compile time, so
 * changing a value only takes effect after callers are recompiled.
 */
package com.dorvania.yicamera.http;

/**
 * Result codes used by the HTTP API.
 */
public class ApiErrorCodes {

    /**
     * Each constant's value is exactly the number spelled in its name. The name therefore carries
     * no meaning beyond that number.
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

    public static final int CODE_40402 = 40402;

    public static final int CODE_20264 = 20264;

    public static final int CODE_41502 = 41502;

    public static final int CODE_50107 = 50107;

    public static final int CODE_51010 = 51010;

    public static final int CODE_51016 = 51016;

    public static final int CODE_51018 = 51018;

    public static final int CODE_51020 = 51020;

    public static final int CODE_51125 = 51125;

    public static final int CODE_53004 = 53004;

    public static final int CODE_53005 = 53005;

    /**
     * MINUS_ in a name marks a negative value, as here where CODE_MINUS_13 is -13.
     */
    public static final int CODE_MINUS_13 = -13;

    /**
     * No two constants in the class share a value, so any of them can be used together as case
     * labels in a single switch.
     */
    public static final int CODE_0 = 0;

    public static final int CODE_96008 = 96008;

    public static final int CODE_200 = 200;

    public static final int CODE_57005 = 57005;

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

    public static final int CODE_54011 = 54011;

    public static final int CODE_50018 = 50018;

    public static final int CODE_50033 = 50033;

    public static final int CODE_50035 = 50035;

    public static final int CODE_56001 = 56001;

    public static final int CODE_56002 = 56002;

    public static final int CODE_56003 = 56003;

    public static final int CODE_56004 = 56004;

    public static final int CODE_55501 = 55501;

    public static final int CODE_55500 = 55500;

    public static final int CODE_60480 = 60480;

    public static final int CODE_57001 = 57001;

    public static final int CODE_57002 = 57002;

    public static final int CODE_57003 = 57003;

    public static final int CODE_57004 = 57004;

    /**
     * This and CODE_MINUS_10003 are the only negative values besides CODE_MINUS_13.
     */
    public static final int CODE_MINUS_10002 = -10002;

    public static final int CODE_MINUS_10003 = -10003;

    public static final int CODE_20000 = 20000;

    public static final int CODE_20200 = 20200;

    public static final int CODE_20201 = 20201;

    public static final int CODE_20202 = 20202;

    public static final int CODE_20231 = 20231;

    public static final int CODE_20240 = 20240;

    public static final int CODE_20241 = 20241;

    public static final int CODE_20242 = 20242;

    public static final int CODE_20243 = 20243;

    public static final int CODE_20250 = 20250;

    public static final int CODE_20253 = 20253;

    public static final int CODE_20254 = 20254;

    public static final int CODE_20261 = 20261;

    public static final int CODE_20265 = 20265;

    public static final int CODE_20272 = 20272;

    public static final int CODE_20274 = 20274;

    public static final int CODE_30103 = 30103;

    public static final int CODE_30104 = 30104;

    public static final int CODE_30105 = 30105;

    public static final int CODE_30301 = 30301;

    public static final int CODE_30302 = 30302;

    /**
     * The constants are not kept in numeric order, and 41401 and 41402 sit here apart from 41403
     * onward. Search by value before adding a new one, so values stay distinct.
     */
    public static final int CODE_41401 = 41401;

    public static final int CODE_41402 = 41402;


}
