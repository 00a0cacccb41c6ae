/*
 * Static helpers grouped by concern: UUIDs and hex conversion, splitting delimited strings into
 * lists, date formatting and arithmetic on the fixed yyyy-MM-dd HH:mm:ss pattern, MD5 digests, AES
 * with Base64 text, parameter signing, and permission codes. The permission methods share one
 * encoding: a base-36 string whose binary form starts with a flag bit 1, after which the character
 * at index code tells whether feature code is granted; mergeAuth builds codes in that layout and
 * checkAuth reads them. The private md5 serves both encrypt16MD5 and getSign.
 */
package cn.bratavel.fastapi.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 基础工具类
 */
public class BaseUtil {

    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 32位无横线的UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 字符串(UTF-8)转十六进制
     */
    public static String str2hex(String str) {
        StringBuilder sb = new StringBuilder();
        for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
            // Masking with 0xff turns negative bytes into 0 to 255, so a UTF-8 byte such as 0xE4
            // prints as e4, always two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 十六进制转字符串(UTF-8)
     */
    public static String hex2str(String hex) {
        // Reads two hex digits per byte; an odd-length input drops its last digit, and a pair that
        // is not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * 按分隔符拆分为字符串列表，跳过空值
     */
    public static List<String> strToStrList(String str, String separator) {
        List<String> list = new ArrayList<>();
        if (str != null) {
            // split takes a regular expression, so separators such as . or | must be escaped by
            // the caller; for example " a, ,b " with "," gives [a, b], and a null str gives an
            // empty list.
            for (String s : str.split(separator)) {
                if (isNotEmpty(s.trim())) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    /**
     * 按分隔符拆分为Long列表，跳过空值
     */
    public static List<Long> strToLongList(String str, String separator) {
        List<Long> list = new ArrayList<>();
        for (String s : strToStrList(str, separator)) {
            // Throws NumberFormatException on any piece that is not a number.
            list.add(Long.parseLong(s));
        }
        return list;
    }

    public static String datetime2str(LocalDateTime dateTime) {
        return dateTime == null ? null : dateTime.format(DateTimeFormatter.ofPattern(DATETIME_FORMAT));
    }

    public static String datetime2str(Date date) {
        // Creates a new SimpleDateFormat on each call, because that class is not thread-safe and
        // must not be shared between threads.
        return date == null ? null : new SimpleDateFormat(DATETIME_FORMAT).format(date);
    }

    public static Date str2datetime(String str) throws Exception {
        return new SimpleDateFormat(DATETIME_FORMAT).parse(str);
    }

    /**
     * 获取某时间之后的时间，type：second、minute、hour、day
     */
    public static Date getAfter(Date date, String type, int num) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // An unknown type falls through every branch and the date comes back unchanged; a negative
        // num moves backwards.
        if ("second".equals(type)) {
            calendar.add(Calendar.SECOND, num);
        } else if ("minute".equals(type)) {
            calendar.add(Calendar.MINUTE, num);
        } else if ("hour".equals(type)) {
            calendar.add(Calendar.HOUR_OF_DAY, num);
        } else if ("day".equals(type)) {
            calendar.add(Calendar.DAY_OF_MONTH, num);
        }
        return calendar.getTime();
    }

    /**
     * now是否在[beg, end]之间
     */
    public static boolean isInPeriod(Date beg, Date end, Date now) {
        // Both ends are inclusive, so a now equal to beg or end counts as inside.
        return !now.before(beg) && !now.after(end);
    }

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * MD5(32位大写)的中间16位
     */
    public static String encrypt16MD5(String str) throws Exception {
        // Takes characters 8 to 23 of the 32-character uppercase digest.
        return md5(str).substring(8, 24);
    }

    /**
     * MD5(32位大写)
     */
    private static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // %032X restores the leading zeros that BigInteger drops, so the result is always 32
            // characters.
            return String.format("%032X", new BigInteger(1, md.digest(str.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES/ECB/PKCS5Padding加密，密钥为16个字符，密文为Base64
     */
    public static String encryptAES(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes must number 16, 24 or 32, otherwise init throws
        // InvalidKeyException, and a multi-byte character counts as several bytes. ECB uses no IV,
        // so the same text and key always give the same ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * AES/ECB/PKCS5Padding解密，密文为Base64
     */
    public static String decryptAES(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /**
     * 签名：按参数名排序的k=v用&连接，再加&key=secret，取MD5大写
     */
    public static String getSign(SortedMap<Object, Object> parameters, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
            // Entries come in the map's sort order, and a null value prints as null; for example
            // {a=1, b=2} with secret s hashes a=1&b=2&key=s.
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.append("key=").append(secret);
        return md5(sb.toString());
    }

    /**
     * 权限码为36进制数，二进制首位为标志位1，其后第code位表示功能code；用户与系统都具有该功能时为true
     */
    public static boolean checkAuth(String userAuth36, int code, String sysAuth36) {
        if (userAuth36 == null || sysAuth36 == null) {
            return false;
        }
        // toString(2) of a positive number starts with 1, the flag bit; for example "7" is 111,
        // which grants codes 1 and 2, while zero gives "0" of length 1, so no code passes.
        String user2 = new BigInteger(userAuth36, 36).toString(2);
        String sys2 = new BigInteger(sysAuth36, 36).toString(2);
        // Code 0 is the flag itself and never counts, and a code past the end of either string is
        // false.
        return code > 0 && code < user2.length() && code < sys2.length()
                && user2.charAt(code) == '1' && sys2.charAt(code) == '1';
    }

    /**
     * 合并多个权限码（按位或）
     */
    public static String mergeAuth(List<String> authList) {
        // Starts as just the flag bit, so an empty or all-blank list returns "1".
        char[] merged = new char[]{'1'};
        for (String auth36 : authList) {
            if (!isNotEmpty(auth36)) {
                continue;
            }
            String auth2 = new BigInteger(auth36, 36).toString(2);
            // Bits line up from the left, as checkAuth reads them, so a longer code widens merged
            // by padding zeros on the right. Merging "3" (11) and "5" (101): 1 becomes 10, then
            // 11, then 110, then 111, returned as "7".
            if (auth2.length() > merged.length) {
                char[] temp = new char[auth2.length()];
                Arrays.fill(temp, '0');
                System.arraycopy(merged, 0, temp, 0, merged.length);
                merged = temp;
            }
            for (int i = 1; i < auth2.length(); i++) {
                if (auth2.charAt(i) == '1') {
                    merged[i] = '1';
                }
            }
        }
        // BigInteger writes base 36 with lowercase letters.
        return new BigInteger(new String(merged), 2).toString(36);
    }
}
