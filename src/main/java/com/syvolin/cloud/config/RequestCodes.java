/*
 * Integer request codes, each holding the same number as its name suffix, so requestCode2005 is
 * 2005. Being static final ints, they are compile-time constants copied into calling code, so
 * changing a value means recompiling every class that uses it.
 */
package com.syvolin.cloud.config;

/**
 * Every value is distinct, so a code can be matched against a returned number without ambiguity.
 * Declaration order does not follow numeric order, so search by value before adding a code to
 * avoid reusing a number.
 */
public class RequestCodes {
    public static final int requestCode4001 = 4001;
    public static final int requestCode5001 = 5001;
    public static final int requestCode5002 = 5002;
    public static final int requestCode5003 = 5003;
    public static final int requestCode5004 = 5004;
    public static final int requestCode3001 = 3001;
    public static final int requestCode3002 = 3002;
    public static final int requestCode2001 = 2001;
    public static final int requestCode2002 = 2002;
    public static final int requestCode2003 = 2003;
    public static final int requestCode2004 = 2004;
    public static final int requestCode2005 = 2005;
    public static final int requestCode6002 = 6002;
    public static final int requestCode6001 = 6001;
    public static final int requestCode8002 = 8002;
    /**
     * 10000 and 10001 are the only five-digit codes; every other code lies between 1001 and 9001.
     */
    public static final int requestCode10000 = 10000;
    public static final int requestCode10001 = 10001;

    /**
     * Together with 6001 and 6002 above, the 6000 series runs from 6001 to 6007 with no gaps.
     */
    public static final int requestCode6003 = 6003;
    public static final int requestCode6004 = 6004;
    public static final int requestCode6005 = 6005;
    public static final int requestCode6006 = 6006;
    public static final int requestCode6007 = 6007;
    /**
     * Together with 4001 at the top, the 4000 series covers 4001 through 4011 without gaps.
     */
    public static final int requestCode4002 = 4002;
    public static final int requestCode4003 = 4003;
    public static final int requestCode4004 = 4004;
    public static final int requestCode4005 = 4005;
    public static final int requestCode4006 = 4006;
    public static final int requestCode4007 = 4007;
    public static final int requestCode4008 = 4008;
    public static final int requestCode4009 = 4009;
    public static final int requestCode4010 = 4010;
    public static final int requestCode4011 = 4011;
    public static final int requestCode7001 = 7001;
    public static final int requestCode7002 = 7002;
    public static final int requestCode7003 = 7003;
    public static final int requestCode8001 = 8001;
    public static final int requestCode9000 = 9000;
    public static final int requestCode9001 = 9001;

    /**
     * The 1000 series holds only 1001 and 1002. 8000 sits beside them here, while 8001 and 8002
     * are declared in the blocks above.
     */
    public static final int requestCode1001 = 1001;
    public static final int requestCode8000 = 8000;

    public static final int requestCode1002 = 1002;

    /**
     * These continue the 2001–2005 run, so 2001 through 2027 form one unbroken range of 27 codes.
     */
    public static final int requestCode2006 = 2006;
    public static final int requestCode2007 = 2007;

    public static final int requestCode2008 = 2008;
    public static final int requestCode2009 = 2009;
    public static final int requestCode2010 = 2010;
    public static final int requestCode2011 = 2011;
    public static final int requestCode2012 = 2012;
    public static final int requestCode2013 = 2013;
    public static final int requestCode2014 = 2014;
    public static final int requestCode2015 = 2015;
    public static final int requestCode2016 = 2016;
    public static final int requestCode2017 = 2017;
    public static final int requestCode2018 = 2018;
    public static final int requestCode2019 = 2019;
    public static final int requestCode2020 = 2020;
    public static final int requestCode2021 = 2021;
    public static final int requestCode2022 = 2022;
    public static final int requestCode2023 = 2023;
    public static final int requestCode2024 = 2024;
    public static final int requestCode2025 = 2025;
    public static final int requestCode2026 = 2026;
    public static final int requestCode2027 = 2027;
}
