/*
 * Static helpers with no shared state for text and byte values: first-line extraction, trimming of
 * whitespace or a chosen character, hex rendering of bytes, padding to a width, digit checks and
 * filtering, and substring replacement. Methods that test for null return an empty string for it;
 * the others call methods on their argument and so throw NullPointerException on null. The
 * byte-array hexDump overloads build their output by calling the single-byte form for each
 * element, and the five-argument FillStr uses isChineseChar to weigh each character.
 */
package com.melmerio.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Returns the first line of the receiving string, or all of the string if
     * the string has only one line.
     *
     * @param text
     * @return String
     */
    public static String getFirstLine(String text) {
        if ((text == null) || (text.length() == 0)) {
            return "";
        }
        int index = text.indexOf("\n");
        if (index > 0) {
            return text.substring(0, index);
        }
        return text;
    }

    /**
     * Returns the trimmed string, or an empty string for null or empty input.
     */
    public static String trimToEmpty(String source) {
        if ((source == null) || (source.length() == 0)) {
            return "";
        }
        return source.trim();
    }

    /**
     * Returns the first line of the receiving string, or all of the string if
     * the string has only one line. Never returns a string longer than maxLen
     * characters.
     *
     * @param text
     * @param maxLen
     * @return String
     */
    public static String getFirstLine(String text, int maxLen) {
        if ((text == null) || (text.length() == 0) || (maxLen <= 0)) {
            return "";
        }
        int index = text.indexOf("\n");
        if (index < 0) {
            index = text.length();
        }
        // Caps the length at the end of the first line, e.g. "hello\nworld" with maxLen 3 gives
        // index 5 and returns "hel", while maxLen 10 is cut to 5 and returns "hello".
        if (maxLen >= index) {
            maxLen = index;
        }
        return text.substring(0, maxLen);
    }

    /**
     * Returns whether the string contains a '\' or '/' delimiter
     *
     * @param path
     * @return whether the string contains a '\' or '/' delimiter
     */
    public static boolean containsSeparator(String path) {
        // Throws NullPointerException for a null path.
        return path.indexOf('\\') >= 0 || path.indexOf('/') >= 0;
    }

    /**
     * Returns the standardized form of the given path.
     * Every '\' in the path is replaced by '/'.
     * @param path
     * @return  the standardized form of the given path.
     */
    public static String getCanonicalPath(String path) {
        return path.replace('\\', '/');
    }

    /**
     * Renders one byte as exactly two upper-case hex digits; masking with 0xFF maps negative bytes
     * into 0..255, so -1 becomes 255 and yields "FF".
     */
    public static String hexDump(byte b) {
        int intval = 0;
        //byte representation
        intval = b & 0xFF;

        //get first half
        int high = intval >> 4;
        // High nibble is intval >> 4 and low nibble is intval minus high * 16, e.g. 0x3A is 58,
        // high 3, low 58 - 48 = 10, giving "3A".
        char c[] = {Character.toUpperCase(Character.forDigit((char) high, 16)),
                Character.toUpperCase(Character.forDigit((char) (intval - (high << 4)), 16))};
        return new String(c);
    }

    public static String hexDump(byte[] r) {
        String s = "";
        // Each byte adds two characters, so {0x01, (byte) 0xAB} yields "01AB" and an empty array
        // yields "".
        for (int i = 0; i < r.length; i++) {
            s += hexDump(r[i]);
        }
        return s.toString();
    }

    public static String hexDump(byte[] r, int offset, int count) {
        String s = "";
        // A negative offset becomes 0 and count is cut to the bytes remaining, e.g. length 4,
        // offset 1, count 10 dumps bytes 1 to 3; a count of zero or less dumps nothing.
        offset = offset < 0 ? 0 : offset;
        count = count > r.length - offset ? r.length - offset : count;
        for (int i = offset; i < offset + count; i++) {
            s += hexDump(r[i]);
        }
        return s.toString();
    }

    public static String trim(String str) {
        return str != null ? str.trim() : "";
    }

    /**
     * Strips every leading and trailing copy of separator, e.g. "--ab--" with '-' gives "ab"; a
     * string made only of separators gives "".
     */
    public static String trim(String str, char separator) {
        if (str == null)
            return "";
        int len = str.length();
        int st = 0;
        while ((st < len) && (str.charAt(st) == separator)) {
            st++;
        }
        while ((st < len) && (str.charAt(len - 1) == separator)) {
            len--;
        }
        return st < len ? str.substring(st, len) : "";
    }

    public static String trimLeft(String str, char separator) {
        if (str == null)
            return "";
        int st = 0;
        int len = str.length();
        while ((st < len) && (str.charAt(st) == separator)) {
            st++;
        }
        return st < len ? str.substring(st, len) : "";
    }
    /**
     * Strips only trailing copies, e.g. "ab//" with '/' gives "ab".
     */
    public static String trimRight(String str, char separator) {
        if (str == null)
            return "";
        int len = str.length();
        while ((len > 0) && (str.charAt(len - 1) == separator)) {
            len--;
        }
        return len > 0 ? str.substring(0, len) : "";
    }

    /**
     * Left-pads with c up to num characters, e.g. "7" with '0' and 3 gives "007"; a string already
     * num or more long is returned unchanged, never cut.
     */
    public static String FillStr(String str, char c, int num) {
        if (num > str.length()) {
            int rnum = num - str.length();
            for (int i = 0; i < rnum; i++) {
                str = c + str;
            }
        }
        return str;
    }

    public static String FillStr(int value, char c, int num) {
        String str = String.valueOf(value);
        if (num > str.length()) {
            int rnum = num - str.length();
            for (int i = 0; i < rnum; i++) {
                str = c + str;
            }
        }
        return str;
    }

    /**
     * An lr of 0 pads on the left and any other value pads on the right.
     */
    public static String FillStr(String str, char c, int num, int lr) {
        //lr:0:left;1:right
        if (num > str.length()) {
            int rnum = num - str.length();
            for (int i = 0; i < rnum; i++) {
                if (lr == 0) {
                    str = c + str;
                } else {
                    str = str + c;
                }
            }
        }
        return str;
    }

    public static String FillStr(int value, char c, int num, int lr) {
        //lr:0:left;1:right
        String str = String.valueOf(value);
        if (num > str.length()) {
            int rnum = num - str.length();
            for (int i = 0; i < rnum; i++) {
                if (lr == 0) {
                    str = c + str;
                } else {
                    str = str + c;
                }
            }
        }
        return str;
    }

    public static String FillStr(String str, char c, int num, int lr, int chinese) {
        // This gate compares num with the plain character count even when width mode is on, so no
        // padding happens unless num exceeds the character count.
        if (num > str.length()) {
            int rnum = 0;
            // A chinese value of 0 pads by character count; any other value counts characters in
            // the matched range as width 2, e.g. two such characters plus "a" is width 5, so num 8
            // adds 3 pad characters.
            if (chinese == 0) {
                rnum = num - str.length();
            } else {
                int len = 0;
                for (int i = 0; i < str.length(); i++) {
                    if(isChineseChar(String.valueOf(str.charAt(i)))) {
                        len += 2;
                    } else {
                        len += 1;
                    }
                }
                rnum = num - len;
            }
            for (int i = 0; i < rnum; i++) {
                if (lr == 0) {
                    str = c + str;
                } else {
                    str = str + c;
                }
            }
        }
        return str;
    }
    /**
     * Compiles the pattern on every call and returns true if any character of str lies between
     * U+4E00 and U+9FA5.
     */
    public static boolean isChineseChar(String str){
        Pattern pattern= Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }
    public static String getNull() {
        return null;
    }

    /**
     * Rescans from the start after each replacement, so text produced by a replacement can match
     * again, e.g. "aab" with "ab" to "b" goes "aab" to "ab" to "b".
     */
    public static String replace(String strSource, String strFrom, String strTo) {
        String strDest = strSource;
        int intFromLen = strFrom.length();
        int intPos;
        while ((intPos = strDest.indexOf(strFrom)) >= 0) {
            String t = ""+strFrom;
            intPos = strDest.indexOf(t);
            if (intPos == 0) {
                strDest = strTo + strDest.substring(intPos + intFromLen);
            } else {
                strDest = strDest.substring(0, intPos) + strTo + strDest.substring(intPos + intFromLen);
            }
        }
        return strDest;
    }
    /**
     * Returns 0 only when every character is an ASCII digit and 1 otherwise, including for "".
     */
    public static int isNum(String str) {
        if (str.equals("")) {
            return 1;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9')
                return 1;
        }
        return 0;
    }

    /**
     * Keeps only ASCII digits of the trimmed input, e.g. " a1b2 " gives "12".
     */
    public static String getNumber(String s) {
        String s1 = s.trim();
        String s2 = "";
        if (s1 != null && !"".equals(s1)) {
            for (int i = 0; i < s1.length(); i++) {
                if (s1.charAt(i) >= '0' && s1.charAt(i) <= '9') {
                    s2 += s1.charAt(i);
                }
            }
            return s2;
        } else {
            return "";
        }
    }
    
    /**
     * Removes trailing space characters only; tabs and other whitespace stay.
     */
    public static String rtrim (String s) {
        int i = s.length() - 1; // Index of the last character
        while (i >= 0 && s.charAt(i) == ' ') // return 32 when space(' ')
        {
            s = s.substring(0, i);
            i--;
        }
        return s;
    }
}
