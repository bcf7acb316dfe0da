/*
 * Static checks on user input: two password-strength rules, email format and the format of an
 * 11-digit mobile number starting 13 to 19. checkPasswordStrength scores a password by weak
 * fragments, repeated characters, and the longest run it shares with digit, keyboard-row and
 * alphabet sequences, measured with longestCommonSubstring.
 */
package com.dorvania.yicamera.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidatorUtil {
    /**
     * Tries every substring of strA (O(n³)) and keeps the first longest one found in strB; the
     * match is case-sensitive, and "" is returned when nothing is shared, so "xabcy" and "abcdef"
     * give "abc".
     */
    public static String longestCommonSubstring(String strA, String strB) {
        String temp = "";
        for (int i = 0; i < strA.length(); i++) {
            for (int j = i; j <= strA.length(); j++) {
                String part = strA.substring(i, j);
                if (strB.indexOf(part) != -1 && part.length() > temp.length())
                    temp = part;
            }
        }
        return temp;
    }

    /**
     * 大小写字母、数字、特殊符号中至少三种，至少8位，仅限可打印ASCII字符
     */
    public static boolean isStrongPassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return false;
        }

        // The lookaheads reject passwords made only of digits and lowercase, digits and uppercase,
        // digits and symbols, lowercase and symbols, letters, or uppercase and symbols, so three
        // of the four kinds are needed; the tail requires at least eight characters. "abcD1234"
        // passes.
        String regex = "^(?![0-9a-z]+$)(?![0-9A-Z]+$)(?![0-9\\W_]+$)(?![a-z\\W_]+$)(?![a-zA-Z]+$)(?![A-Z\\W_]+$)[a-zA-Z0-9\\W_]+.{7,15}$";
        // Limits every character to printable ASCII, 0x20 to 0x7E, so any non-ASCII character
        // fails.
        String chinese = "^[\\x20-\\x7e]+$";
        Pattern pattern = Pattern.compile(regex);
        Pattern chinesePattern = Pattern.compile(chinese);
        Matcher matcher = pattern.matcher(pwd);
        Matcher chineseMatcher = chinesePattern.matcher(pwd);

        return matcher.matches() && chineseMatcher.matches();
    }

    /**
     * 检查密码强度
     * 1、是否包含常见弱密码片段
     * 2、是否有连续重复的字符
     * 3、是否包含数字、键盘或字母顺序的连续字符
     *
     * @param password 待检查的密码文本
     * @return 密码强度等级 -1 弱
     * 0 中
     * 1 强
     */
    public static int checkPasswordStrength(String password) {
        String[] passWeak = {"abcabc", "abc123", "a1b2c3", "aaa111", "123qwe", "admin", "password", "p@ssword", "passwd",
                "iloveyou", "5201314", "asdw"};

        // The bound must equal passWeak's length and has to be changed whenever an entry is added.
        for (int i = 0; i < 12; i++) {
            // contains is case-sensitive, so "Admin" does not match "admin".
            if (password.contains(passWeak[i])) return -1;
        }

        // The four-in-a-row pattern is tested first because any run of four also matches the
        // three-in-a-row pattern and would otherwise score medium.
        String regex1 = "^.*(.)\\1{3,}.*$";
        String regex2 = "^.*(.)\\1{2}.*$";
        Pattern pattern1 = Pattern.compile(regex1);
        Pattern pattern2 = Pattern.compile(regex2);
        Matcher matcher1 = pattern1.matcher(password);
        Matcher matcher2 = pattern2.matcher(password);

        if (matcher1.matches()) {
            return -1;
        } else if (matcher2.matches()) {
            return 0;
        } else {
            List<String> list = new ArrayList<>();
            list.add("0123456789");
            list.add("9876543210");
            list.add("zxcvbnm");
            list.add("zxcvbnm".toUpperCase());
            list.add("asdfghjkl");
            list.add("asdfghjkl".toUpperCase());
            list.add("qwertyuiop");
            list.add("qwertyuiop".toUpperCase());
            list.add("abcdefghijklmnopqrstuvwxyz");
            list.add("abcdefghijklmnopqrstuvwxyz".toUpperCase());

            int sequenceLength = 0;
            for (String l : list) {
                // For "xy1234z" the longest shared run is "1234" with "0123456789", giving length
                // 4.
                String str = longestCommonSubstring(password, l);
                if (str.length() > sequenceLength) sequenceLength = str.length();
            }


            // Length 4 or more is weak, exactly 3 is medium and less is strong, so "xy1234z"
            // scores -1 and "xy123z" scores 0.
            if (sequenceLength > 3) return -1;
            else if (sequenceLength == 3) return 0;
            else return 1;
        }
    }


    /**
     * 邮箱格式验证
     *
     * @param email 邮箱地址
     * @return 如果邮箱地址格式合法，就返回true，否则返回false
     */
    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        String REGEX = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(email);
        if (!m.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 验证手机号码格式是否合规
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // "1", a digit from 3 to 9, then nine more digits makes eleven, so "13812345678" passes.
        String REGEX = "^((13|14|15|16|17|18|19)[0-9]{1}\\d{8})$";
        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(phone);
        if (!m.matches()) {
            return false;
        }
        return true;
    }


}
