/*
 * Defines error codes as plain int constants in numbered groups, and ErrorCodeMapper returns them
 * as the targets of its table. Most constants follow one formula: ERROR_A_B equals -(A * 1000 +
 * B). A few positive, alias and ungrouped values sit beside the groups. The class has only
 * constants and no methods, so callers compare the ints directly.
 */
package com.aliyun.svideosdk.common;

/**
 * SDK error codes.
 */
@Deprecated
public class ErrorCodes {
    /**
     * The only constant here with value zero. Every grouped code is at least ten million in
     * magnitude, so zero can never match one.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NEG_1 = -1;
    public static final int ERROR_NEG_2 = -2;
    /**
     * Same value as ERROR_NEG_2, so equality checks treat the two names as one code. A switch that
     * lists both as case labels will not compile, because the labels would be duplicates.
     */
    public static final int ERROR_NEG_2_LEGACY = -2;
    public static final int ERROR_NEG_3 = -3;
    public static final int ERROR_NEG_4 = -4;
    /**
     * Same value as ERROR_NEG_4, with the same duplicate-label rule in a switch as
     * ERROR_NEG_2_LEGACY.
     */
    public static final int ERROR_NEG_4_LEGACY = -4;
    /**
     * The decimal value equals the hexadecimal value in the name, 2^28. It is positive and outside
     * the grouped formula, so a test for code < 0 does not treat it as one of the negative codes.
     */
    public static final int ERROR_0x10000000 = 268435456;


    //10000
    public static final int ERROR_10000_0 = -10000000;
    /**
     * Worked from the formula: ERROR_10000_7 is -(10000 * 1000 + 7), which is -10000007. Index 0
     * gives the bare -10000000.
     */
    public static final int ERROR_10000_1 = -10000001;
    public static final int ERROR_10000_2 = -10000002;
    public static final int ERROR_10000_3 = -10000003;
    public static final int ERROR_10000_4 = -10000004;
    public static final int ERROR_10000_5 = -10000005;
    public static final int ERROR_10000_6 = -10000006;
    public static final int ERROR_10000_7 = -10000007;
    public static final int ERROR_10000_8 = -10000008;
    public static final int ERROR_10000_9 = -10000009;
    public static final int ERROR_10000_10 = -10000010;

    //10001
    public static final int ERROR_10001_0 = -10001000;
    /**
     * Indexes run from 0 to 14 here. ERROR_10001_14 is -(10001000 + 14), which is -10001014. The
     * largest index in any group is 24, so the 1000-wide slots of neighbouring groups never
     * overlap.
     */
    public static final int ERROR_10001_1 = -10001001;
    public static final int ERROR_10001_2 = -10001002;
    public static final int ERROR_10001_3 = -10001003;
    public static final int ERROR_10001_4 = -10001004;
    public static final int ERROR_10001_5 = -10001005;
    public static final int ERROR_10001_6 = -10001006;
    public static final int ERROR_10001_7 = -10001007;
    public static final int ERROR_10001_8 = -10001008;
    public static final int ERROR_10001_9 = -10001009;
    public static final int ERROR_10001_10 = -10001010;
    public static final int ERROR_10001_11 = -10001011;
    public static final int ERROR_10001_12 = -10001012;
    public static final int ERROR_10001_13 = -10001013;
    public static final int ERROR_10001_14 = -10001014;

    //10002
    public static final int ERROR_10002_0 = -10002000;
    public static final int ERROR_10002_1 = -10002001;
    public static final int ERROR_10002_2 = -10002002;
    public static final int ERROR_10002_3 = -10002003;
    public static final int ERROR_10002_4 = -10002004;
    public static final int ERROR_10002_5 = -10002005;

    //10003
    public static final int ERROR_10003_0 = -10003000;
    public static final int ERROR_10003_1 = -10003001;
    public static final int ERROR_10003_2 = -10003002;
    public static final int ERROR_10003_3 = -10003003;
    public static final int ERROR_10003_4 = -10003004;
    public static final int ERROR_10003_5 = -10003005;
    public static final int ERROR_10003_6 = -10003006;
    public static final int ERROR_10003_7 = -10003007;
    public static final int ERROR_10003_8 = -10003008;
    public static final int ERROR_10003_9 = -10003009;
    public static final int ERROR_10003_10 = -10003010;
    public static final int ERROR_10003_11 = -10003011;

    //10004
    public static final int ERROR_10004_0 = -10004000;
    /**
     * Indexes run from 0 to 11. The same digits appear with a positive sign at the end of the
     * class, in ERROR_POS_10004_4 and ERROR_POS_10004_5.
     */
    public static final int ERROR_10004_1 = -10004001;
    public static final int ERROR_10004_2 = -10004002;
    public static final int ERROR_10004_3 = -10004003;
    public static final int ERROR_10004_4 = -10004004;
    public static final int ERROR_10004_5 = -10004005;
    public static final int ERROR_10004_6 = -10004006;
    public static final int ERROR_10004_7 = -10004007;
    public static final int ERROR_10004_8 = -10004008;
    public static final int ERROR_10004_9 = -10004009;
    public static final int ERROR_10004_10 = -10004010;
    public static final int ERROR_10004_11 = -10004011;

    //10006 (positive)
    public static final int ERROR_POS_10006_2 = 10006002;
    public static final int ERROR_POS_10006_3 = 10006003;
    //10005
    public static final int ERROR_10005_0 = -10005000;
    /**
     * This group is declared after the positive 10006 codes. Declaration order has no effect on
     * the values, which come only from the formula.
     */
    public static final int ERROR_10005_1 = -10005001;
    public static final int ERROR_10005_2 = -10005002;
    public static final int ERROR_10005_3 = -10005003;
    public static final int ERROR_10005_4 = -10005004;
    public static final int ERROR_10005_5 = -10005005;
    public static final int ERROR_10005_6 = -10005006;
    //10006
    public static final int ERROR_10006_0 = -10006000;
    /**
     * The negative 10006 group runs from 0 to 4. Its members at 2 and 3 mirror the positive
     * constants declared above.
     */
    public static final int ERROR_10006_1 = -10006001;
    public static final int ERROR_10006_2 = -10006002;
    public static final int ERROR_10006_3 = -10006003;
    public static final int ERROR_10006_4 = -10006004;
    //10007
    public static final int ERROR_10007_0 = -10007000;
    public static final int ERROR_10007_1 = -10007001;
    public static final int ERROR_10007_2 = -10007002;
    public static final int ERROR_10007_3 = -10007003;
    public static final int ERROR_10007_4 = -10007004;
    public static final int ERROR_10007_5 = -10007005;
    public static final int ERROR_10007_6 = -10007006;
    public static final int ERROR_10007_7 = -10007007;
    public static final int ERROR_10007_8 = -10007008;
    public static final int ERROR_10007_9 = -10007009;
    public static final int ERROR_10007_10 = -10007010;
    public static final int ERROR_10007_11 = -10007011;
    public static final int ERROR_10007_12 = -10007012;
    public static final int ERROR_10007_13 = -10007013;
    public static final int ERROR_10007_14 = -10007014;

    //10008
    public static final int ERROR_10008_0 = -10008000;
    public static final int ERROR_10008_1 = -10008001;
    public static final int ERROR_10008_2 = -10008002;
    public static final int ERROR_10008_3 = -10008003;
    public static final int ERROR_10008_4 = -10008004;
    public static final int ERROR_10008_5 = -10008005;
    public static final int ERROR_10008_6 = -10008006;
    public static final int ERROR_10008_7 = -10008007;
    public static final int ERROR_10008_8 = -10008008;
    //10009
    public static final int ERROR_10009_0 = -10009000;
    public static final int ERROR_10009_1 = -10009001;
    public static final int ERROR_10009_2 = -10009002;
    public static final int ERROR_10009_3 = -10009003;
    public static final int ERROR_10009_4 = -10009004;
    public static final int ERROR_10009_5 = -10009005;
    public static final int ERROR_10009_6 = -10009006;
    public static final int ERROR_10009_7 = -10009007;
    public static final int ERROR_10009_8 = -10009008;
    public static final int ERROR_10009_9 = -10009009;
    public static final int ERROR_10009_10 = -10009010;
    public static final int ERROR_10009_11 = -10009011;


    //10010
    public static final int ERROR_10010_0 = -10010000;
    /**
     * The 10010 group is the last of the 10000-series. The 20000 group that follows has only its
     * index-0 value.
     */
    public static final int ERROR_10010_1 = -10010001;
    public static final int ERROR_10010_2 = -10010002;
    public static final int ERROR_10010_3 = -10010003;

    // 20000
    public static final int ERROR_20000_0 = -20000000;


    //20001
    public static final int ERROR_20001_0 = -20001000;
    /**
     * Same formula as before: ERROR_20001_8 is -(20001000 + 8), which is -20001008.
     */
    public static final int ERROR_20001_1 = -20001001;
    public static final int ERROR_20001_2 = -20001002;
    public static final int ERROR_20001_3 = -20001003;
    public static final int ERROR_20001_4 = -20001004;
    public static final int ERROR_20001_5 = -20001005;
    public static final int ERROR_20001_6 = -20001006;
    public static final int ERROR_20001_7 = -20001007;
    public static final int ERROR_20001_8 = -20001008;

    //20002
    public static final int ERROR_20002_0 = -20002000;
    /**
     * Targets used by ErrorCodeMapper: ERROR_20002_2 for 0x40003088 and 0x40003010, ERROR_20002_3
     * for 0x40003077, and ERROR_20002_5 for 0x40003044 through 0x40003048.
     */
    public static final int ERROR_20002_1 = -20002001;
    public static final int ERROR_20002_2 = -20002002;
    public static final int ERROR_20002_3 = -20002003;
    public static final int ERROR_20002_4 = -20002004;
    public static final int ERROR_20002_5 = -20002005;
    public static final int ERROR_20002_6 = -20002006;

    //20003
    public static final int ERROR_20003_0 = -20003000;
    /**
     * Most mapper targets fall in this group: indexes 4 and 9 through 17. For example, 0x40003086
     * maps to ERROR_20003_10, which is -20003010.
     */
    public static final int ERROR_20003_1 = -20003001;
    public static final int ERROR_20003_2 = -20003002;
    public static final int ERROR_20003_3 = -20003003;
    public static final int ERROR_20003_4 = -20003004;
    public static final int ERROR_20003_5 = -20003005;
    public static final int ERROR_20003_6 = -20003006;
    public static final int ERROR_20003_7 = -20003007;
    public static final int ERROR_20003_8 = -20003008;
    public static final int ERROR_20003_9 = -20003009;
    public static final int ERROR_20003_10 = -20003010;
    public static final int ERROR_20003_11 = -20003011;
    public static final int ERROR_20003_12 = -20003012;
    public static final int ERROR_20003_13 = -20003013;
    public static final int ERROR_20003_14 = -20003014;
    public static final int ERROR_20003_15 = -20003015;
    public static final int ERROR_20003_16 = -20003016;
    public static final int ERROR_20003_17 = -20003017;
    public static final int ERROR_20003_18 = -20003018;
    public static final int ERROR_20003_19 = -20003019;
    public static final int ERROR_20003_20 = -20003020;
    public static final int ERROR_20003_21 = -20003021;
    public static final int ERROR_20003_22 = -20003022;

    //20004
    public static final int ERROR_20004_0 = -20004000;
    /**
     * Indexes run from 0 to 21. In the final mapper table, ERROR_20004_8 is the target of the most
     * keys, including 0x40003085 and 0x40003022.
     */
    public static final int ERROR_20004_1 = -20004001;
    public static final int ERROR_20004_2 = -20004002;
    public static final int ERROR_20004_3 = -20004003;
    public static final int ERROR_20004_4 = -20004004;
    public static final int ERROR_20004_5 = -20004005;
    public static final int ERROR_20004_6 = -20004006;
    public static final int ERROR_20004_7 = -20004007;
    public static final int ERROR_20004_8 = -20004008;
    public static final int ERROR_20004_9 = -20004009;
    public static final int ERROR_20004_10 = -20004010;
    public static final int ERROR_20004_11 = -20004011;
    public static final int ERROR_20004_12 = -20004012;
    public static final int ERROR_20004_13 = -20004013;
    public static final int ERROR_20004_14 = -20004014;
    public static final int ERROR_20004_15 = -20004015;
    public static final int ERROR_20004_16 = -20004016;
    public static final int ERROR_20004_17 = -20004017;
    public static final int ERROR_20004_18 = -20004018;
    public static final int ERROR_20004_19 = -20004019;
    public static final int ERROR_20004_20 = -20004020;
    public static final int ERROR_20004_21 = -20004021;

    // 20005
    public static final int ERROR_20005_0 = -20005000;
    public static final int ERROR_20005_1 = -20005001;
    public static final int ERROR_20005_2 = -20005002;
    public static final int ERROR_20005_3 = -20005003;
    public static final int ERROR_20005_4 = -20005004;
    public static final int ERROR_20005_5 = -20005005;
    public static final int ERROR_20005_6 = -20005006;
    public static final int ERROR_20005_7 = -20005007;
    public static final int ERROR_20005_8 = -20005008;
    //20006
    public static final int ERROR_20006_0 = -20006000;
    public static final int ERROR_20006_1 = -20006001;
    public static final int ERROR_20006_2 = -20006002;
    //20007
    public static final int ERROR_20007_0 = -20007000;
    public static final int ERROR_20007_1 = -20007001;
    public static final int ERROR_20007_2 = -20007002;
    public static final int ERROR_20007_3 = -20007003;
    public static final int ERROR_20007_4 = -20007004;
    public static final int ERROR_20007_5 = -20007005;
    public static final int ERROR_20007_6 = -20007006;
    public static final int ERROR_20007_7 = -20007007;
    //20008
    public static final int ERROR_20008_0 = -20008000;
    public static final int ERROR_20008_1 = -20008001;
    public static final int ERROR_20008_2 = -20008002;
    public static final int ERROR_20008_3 = -20008003;
    public static final int ERROR_20008_4 = -20008004;
    public static final int ERROR_20008_5 = -20008005;
    public static final int ERROR_20008_6 = -20008006;
    public static final int ERROR_20008_7 = -20008007;
    public static final int ERROR_20008_8 = -20008008;

    // 20009
    public static final int ERROR_20009_0 = -20009000;
    public static final int ERROR_20009_1 = -20009001;

    // 20010
    public static final int ERROR_20010_0 = -20010000;
    /**
     * Each nonzero index in this group is a mapper target. ERROR_20010_4 collects several keys,
     * for example 0x40003002 and 0x40003096.
     */
    public static final int ERROR_20010_1 = -20010001;
    public static final int ERROR_20010_2 = -20010002;
    public static final int ERROR_20010_3 = -20010003;
    public static final int ERROR_20010_4 = -20010004;

    // 20011
    public static final int ERROR_20011_0 = -20011000;
    /**
     * Indexes run from 0 to 24, the widest group. Index 18 is the mapper target for 0x40003051
     * through 0x40003053, and index 22 is the target for 0x40003087.
     */
    public static final int ERROR_20011_1 = -20011001;
    public static final int ERROR_20011_2 = -20011002;
    public static final int ERROR_20011_3 = -20011003;
    public static final int ERROR_20011_4 = -20011004;
    public static final int ERROR_20011_5 = -20011005;
    public static final int ERROR_20011_6 = -20011006;
    public static final int ERROR_20011_7 = -20011007;
    public static final int ERROR_20011_8 = -20011008;
    public static final int ERROR_20011_9 = -20011009;
    public static final int ERROR_20011_10 = -20011010;
    public static final int ERROR_20011_11 = -20011011;
    public static final int ERROR_20011_12 = -20011012;
    public static final int ERROR_20011_13 = -20011013;
    public static final int ERROR_20011_14 = -20011014;
    public static final int ERROR_20011_15 = -20011015;
    public static final int ERROR_20011_16 = -20011016;
    public static final int ERROR_20011_17 = -20011017;
    public static final int ERROR_20011_18 = -20011018;
    public static final int ERROR_20011_19 = -20011019;
    public static final int ERROR_20011_20 = -20011020;
    public static final int ERROR_20011_21 = -20011021;
    public static final int ERROR_20011_22 = -20011022;
    public static final int ERROR_20011_23 = -20011023;
    public static final int ERROR_20011_24 = -20011024;
    // Separate constants that reuse values of the 20011 block above
    public static final int ERROR_20011_LEGACY_2 = -20011002;
    public static final int ERROR_20011_LEGACY_3 = -20011003;
    public static final int ERROR_20011_LEGACY_4 = -20011004;
    public static final int ERROR_20011_LEGACY_5 = -20011005;
    public static final int ERROR_20011_LEGACY_6 = -20011006;
    public static final int ERROR_20011_LEGACY_7 = -20011007;
    public static final int ERROR_20011_LEGACY_8 = -20011008;
    public static final int ERROR_20011_LEGACY_9 = -20011009;
    public static final int ERROR_20011_LEGACY_10 = -20011010;
    public static final int ERROR_20011_LEGACY_11 = -20011011;
    public static final int ERROR_20011_LEGACY_12 = -20011012;
    public static final int ERROR_20011_LEGACY_13 = -20011013;
    public static final int ERROR_20011_LEGACY_14 = -20011014;
    public static final int ERROR_20011_LEGACY_15 = -20011015;
    public static final int ERROR_20011_LEGACY_16 = -20011016;
    public static final int ERROR_20011_LEGACY_24 = -20011024;

    //20012
    public static final int ERROR_20012_0 = -20012000;
    /**
     * The 20012 group runs from 0 to 3 and is the highest group number in the class.
     */
    public static final int ERROR_20012_1 = -20012001;
    public static final int ERROR_20012_2 = -20012002;
    public static final int ERROR_20012_3 = -20012003;
    // 10004 (positive)
    public static final int ERROR_POS_10004_4 = 10004004;
    /**
     * The positive counterpart of ERROR_10004_5, which is -10004005. Like the positive 10006 pair,
     * it is told apart from its negative twin only by sign.
     */
    public static final int ERROR_POS_10004_5 = 10004005;

}
