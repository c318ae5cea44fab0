/*
 * Hashes a password with a fixed salt appended and returns the hex digest rotated by eleven
 * characters.
 */
package com.lorvonex.banlance.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 对密码进行MD5加盐加密：MD5(密码+盐)，再把结果的前11位移到末尾
 */
public class MD5Utils {

    /**
     * Appended to every password before hashing, so changing it changes every result.
     */
    private static final String MD5_SALT = "MD5_SALT_PLACEHOLDER";

    /**
     * 对单独的一段字符串进行MD5加密算法
     *
     * @param str 要加密的字符串
     * @return 十六进制加密字符串
     */
    private static String encode(String str) {

        // 避免密码为空时（！！！空格等除外）引起空指针异常
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so the same text must encode the same
            // way for hashes to match.
            byte[] bs = md.digest(str.getBytes());

            String r = "";

            for (byte b : bs) {
                // 将每一个字节转为两位十六进制
                int i = b & 0xff;
                // toHexString drops leading zeros: byte 0x0a gives "a", which is padded to "0a".
                // Sixteen bytes give 32 characters.
                String hv = Integer.toHexString(i);
                if (hv.length() == 1)
                    hv = "0" + hv;
                r = r + hv;
            }
            return r;


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }

        return "";
    }

    /**
     * 将输入的密码加上自定义的字符串，经过MD5加盐加密并调换前后两段后返回密码串
     *
     * @param pwd 输入的密码
     * @return 加密后密码的基本字符串
     */
    public static String getPwdMd5Str(String pwd) {
        String mixPwd = pwd + MD5_SALT;

        String encodeStr = encode(mixPwd);

        // With a 32-character digest, head is characters 0 to 10 and tail is 11 to 31. If encode
        // returned "", this substring throws.
        String head = encodeStr.substring(0, 11);
        String tail = encodeStr.substring(11, encodeStr.length());

        return tail + head;
    }

}
