/*
 * Defines a flat table of int event codes as public static final constants. Each constant's value
 * equals the number in its name, and no two constants share a value. Because they are compile-time
 * constants, javac inlines them into any class that reads them, so changing a value also needs
 * those callers recompiled.
 */
package com.dorvania.yicamera.constants;

/**
 * The class has no instance state and no methods. Blank lines group the codes by their leading
 * digits, but the declared order does not follow numeric order, so source position says nothing
 * about ranges.
 */
public class EventCodes {

    /**
     * The 2025 to 2035 run comes before 2001 to 2024, which are declared at the end of the class,
     * so the full 2001 to 2035 sequence is split across two places.
     */
    public static final int code2025 = 2025;
    public static final int code2026 = 2026;

    public static final int code2027 = 2027;
    public static final int code2028 = 2028;
    public static final int code2029 = 2029;
    public static final int code2030 = 2030;
    public static final int code2031 = 2031;
    public static final int code2032 = 2032;
    public static final int code2033 = 2033;
    public static final int code2034 = 2034;
    public static final int code2035 = 2035;

    public static final int code3001 = 3001;
    public static final int code3002 = 3002;

    /**
     * Codes 4001 through 4012 form one unbroken block, so a range test such as code >= code4001 &&
     * code <= code4012 matches exactly these twelve constants.
     */
    public static final int code4001 = 4001;
    public static final int code4002 = 4002;
    public static final int code4003 = 4003;
    public static final int code4004 = 4004;
    public static final int code4005 = 4005;
    public static final int code4006 = 4006;
    public static final int code4007 = 4007;
    public static final int code4008 = 4008;
    public static final int code4009 = 4009;
    public static final int code4010 = 4010;
    public static final int code4011 = 4011;
    public static final int code4012 = 4012;

    public static final int code5001 = 5001;

    /**
     * code1001 and code1002 are the only codes below 2000, and they are declared far apart.
     */
    public static final int code1001 = 1001;

    public static final int code9010 = 9010;

    public static final int code5002 = 5002;
    public static final int code5003 = 5003;

    public static final int code6001 = 6001;
    public static final int code6002 = 6002;
    public static final int code6003 = 6003;
    public static final int code6004 = 6004;
    public static final int code6005 = 6005;
    public static final int code6006 = 6006;
    public static final int code6007 = 6007;

    public static final int code7001 = 7001;
    public static final int code7002 = 7002;
    public static final int code7003 = 7003;

    /**
     * The 8000 series starts at 8000, unlike most other blocks here, which begin at x001.
     */
    public static final int code8000 = 8000;
    public static final int code8001 = 8001;
    public static final int code8002 = 8002;

    /**
     * The 9000 series is also split: 9000 and 9001 are here, 9002 to 9006 are below, and 9010 is
     * above. The 10000 series likewise keeps 10001 apart from 10002 to 10004.
     */
    public static final int code9000 = 9000;
    public static final int code9001 = 9001;
    public static final int code10001 = 10001;

    public static final int code9002 = 9002;
    public static final int code9003 = 9003;
    public static final int code9004 = 9004;
    public static final int code9005 = 9005;
    public static final int code9006 = 9006;

    public static final int code10002 = 10002;
    public static final int code10003 = 10003;
    public static final int code10004 = 10004;

    public static final int code1002 = 1002;

    public static final int code2001 = 2001;
    public static final int code2002 = 2002;
    public static final int code2003 = 2003;
    public static final int code2004 = 2004;
    public static final int code2005 = 2005;
    public static final int code2006 = 2006;
    public static final int code2007 = 2007;
    public static final int code2008 = 2008;
    public static final int code2009 = 2009;
    public static final int code2010 = 2010;
    public static final int code2011 = 2011;
    public static final int code2012 = 2012;
    public static final int code2013 = 2013;

    public static final int code2014 = 2014;
    public static final int code2015 = 2015;
    public static final int code2016 = 2016;

    public static final int code2017 = 2017;
    public static final int code2018 = 2018;

    public static final int code2019 = 2019;
    public static final int code2020 = 2020;
    public static final int code2021 = 2021;
    public static final int code2022 = 2022;
    public static final int code2023 = 2023;
    public static final int code2024 = 2024;

}
