/*
 * Integer command codes grouped by thousands. Each constant is CODE_BASE times the group number
 * plus a small offset, so every constant's value equals the number in its name. The class holds
 * only constants.
 */
package com.syvolin.babycam.util;

/**
 * Last available code 10002
 */
public class CommandCodes {
    /**
     * Every constant below is derived from this value. Changing it shifts all codes, and they
     * would no longer match their names.
     */
    private static final int CODE_BASE = 1000;
    public static final int CODE_1001 = CODE_BASE + 1;
    public static final int CODE_1002 = CODE_BASE + 2;
    /**
     * The 2000 group adds 1000 plus an offset to the base: CODE_2001 = 1000 + 1001 = 2001, up to
     * CODE_2027 = 2027.
     */
    public static final int CODE_2001 = CODE_BASE + 1001;
    public static final int CODE_2002 = CODE_BASE + 1002;
    public static final int CODE_2003 = CODE_BASE + 1003;
    public static final int CODE_2004 = CODE_BASE + 1004;
    public static final int CODE_2005 = CODE_BASE + 1005;
    public static final int CODE_2006 = CODE_BASE + 1006;
    public static final int CODE_2007 = CODE_BASE + 1007;
    public static final int CODE_2008 = CODE_BASE + 1008;
    public static final int CODE_2009 = CODE_BASE + 1009;
    public static final int CODE_2010 = CODE_BASE + 1010;
    public static final int CODE_2011 = CODE_BASE + 1011;
    public static final int CODE_2012 = CODE_BASE + 1012;
    public static final int CODE_2013 = CODE_BASE + 1013;
    public static final int CODE_2014 = CODE_BASE + 1014;
    public static final int CODE_2015 = CODE_BASE + 1015;
    public static final int CODE_2016 = CODE_BASE + 1016;
    public static final int CODE_2017 = CODE_BASE + 1017;
    public static final int CODE_2018 = CODE_BASE + 1018;
    public static final int CODE_2019 = CODE_BASE + 1019;
    public static final int CODE_2020 = CODE_BASE + 1020;
    public static final int CODE_2021 = CODE_BASE + 1021;
    public static final int CODE_2022 = CODE_BASE + 1022;
    public static final int CODE_2023 = CODE_BASE + 1023;
    public static final int CODE_2024 = CODE_BASE + 1024;
    public static final int CODE_2025 = CODE_BASE + 1025;
    public static final int CODE_2026 = CODE_BASE + 1026;
    public static final int CODE_2027 = CODE_BASE + 1027;

    /**
     * From here on, each group multiplies the base by its leading digit and adds the offset:
     * CODE_3002 = 1000 * 3 + 2 = 3002.
     */
    public static final int CODE_3001 = CODE_BASE * 3 + 1;
    public static final int CODE_3002 = CODE_BASE * 3 + 2;

    /**
     * This group runs from 4001 to 4011 with no gaps.
     */
    public static final int CODE_4001 = CODE_BASE * 4 + 1;
    public static final int CODE_4002 = CODE_BASE * 4 + 2;
    public static final int CODE_4003 = CODE_BASE * 4 + 3;
    public static final int CODE_4004 = CODE_BASE * 4 + 4;
    public static final int CODE_4005 = CODE_BASE * 4 + 5;
    public static final int CODE_4006 = CODE_BASE * 4 + 6;
    public static final int CODE_4007 = CODE_BASE * 4 + 7;
    public static final int CODE_4008 = CODE_BASE * 4 + 8;
    public static final int CODE_4009 = CODE_BASE * 4 + 9;
    public static final int CODE_4010 = CODE_BASE * 4 + 10;
    public static final int CODE_4011 = CODE_BASE * 4 + 11;

    public static final int CODE_5001 = CODE_BASE * 5 + 1;
    public static final int CODE_5002 = CODE_BASE * 5 + 2;
    public static final int CODE_5003 = CODE_BASE * 5 + 3;
    public static final int CODE_5004 = CODE_BASE * 5 + 4;

    public static final int CODE_6001 = CODE_BASE * 6 + 1;
    public static final int CODE_6002 = CODE_BASE * 6 + 2;
    public static final int CODE_6003 = CODE_BASE * 6 + 3;
    public static final int CODE_6004 = CODE_BASE * 6 + 4;
    public static final int CODE_6005 = CODE_BASE * 6 + 5;
    public static final int CODE_6006 = CODE_BASE * 6 + 6;
    public static final int CODE_6007 = CODE_BASE * 6 + 7;

    public static final int CODE_7001 = CODE_BASE * 7 + 1;
    public static final int CODE_7002 = CODE_BASE * 7 + 2;
    public static final int CODE_7003 = CODE_BASE * 7 + 3;

    /**
     * The 8000, 9000 and 10000 groups each start with a bare multiple of the base that has offset
     * zero, so CODE_8000 = 8000.
     */
    public static final int CODE_8000 = CODE_BASE * 8;
    public static final int CODE_8001 = CODE_BASE * 8 + 1;
    public static final int CODE_8002 = CODE_BASE * 8 + 2;

    public static final int CODE_9000 = CODE_BASE * 9;
    public static final int CODE_9001 = CODE_BASE * 9 + 1;

    /**
     * CODE_BASE * 10 gives a five-digit group: CODE_10000 through CODE_10002 = 10002. This matches
     * the last code noted in the class comment.
     */
    public static final int CODE_10000 = CODE_BASE * 10;
    public static final int CODE_10001 = CODE_BASE * 10 + 1;
    public static final int CODE_10002 = CODE_BASE * 10 + 2;
}
