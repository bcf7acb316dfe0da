/*
 * Turns a string into uppercase, toneless Hanyu Pinyin with pinyin4j and drops all whitespace.
 * ASCII characters are copied unchanged, other characters become their first pinyin reading, and
 * characters pinyin4j cannot convert are kept as they are, so "北京 2" becomes "BEIJING2".
 */
package com.dorvania.yicamera.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
    public static String toPinyin(String input) {
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        char[] input_char = input.toCharArray();
        for (int i = 0; i < input_char.length; i++) {
            char c = input_char[i];
            if (Character.isWhitespace(c)) {
                continue;
            }
            // char is unsigned in Java, so only the c < 128 test decides: every ASCII character is
            // appended unchanged.
            if (c < 128 && c >= -127) {
                sb.append(c);
            } else {
                String[] temp = {""};
                try {
                    temp = PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat);
                    // pinyin4j returns null or an empty array, for example for a symbol that is
                    // not a Chinese character; such a character is copied as it is.
                    if (temp != null && temp.length > 0) {
                        // For characters with several readings only the first one returned is
                        // used.
                        sb.append(temp[0]);
                    } else {
                        sb.append(c);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination ex) {
                    ex.printStackTrace();
                    // The exception is thrown before temp is reassigned, so temp[0] is still the
                    // empty string and the character is dropped.
                    sb.append(temp[0]);
                }
            }
        }
        return sb.toString();
    }
}
