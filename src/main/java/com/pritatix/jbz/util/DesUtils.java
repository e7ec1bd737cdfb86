/*
 * Encrypts text with DES and returns lowercase hex, and reverses that, with a key made from the
 * password's first 8 bytes. encryptToHex runs buildKey, then encryptDes, then bytesToHex;
 * decryptFromHex runs hexToBytes, decryptDes and new String. Cipher.getInstance("DES") uses the
 * provider's default mode and padding, so both sides need the same defaults. Text and password go
 * through the platform default charset.
 */
package com.pritatix.jbz.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 *	des加解密
 *
 */
public class DesUtils {

    /**
     * bytes数组转成十六进制字符串
     */
    public static String bytesToHex(byte[] data) {

        int len = data.length;
        StringBuffer buffer = new StringBuffer(len * 2);
        for (int i = 0; i < len; i++) {
            // Java bytes are signed, so adding 256 maps -1 to 255, which prints as "ff"; 10 is
            // zero-padded to "0a".
            int decimal = data[i];
            while (decimal < 0) {
                decimal += 256;
            }
            if (decimal < 16) {
                buffer.append("0");
            }
            buffer.append(Integer.toString(decimal, 16));
        }
        return buffer.toString();
    }

    /**
     * 进行des加密
     */
    public static byte[] encryptDes(byte[] src, Key key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(src);
    }

    /**
     * 进行des 加密且输出为十六进制字符串
     */
    public static String encryptToHex(String text, String password) {

        // An exception from password.getBytes() on a null password is outside the try, so the
        // caller gets it instead of null.
        Key key = buildKey(password.getBytes());
        try {
            byte[] encrypted = encryptDes(text.getBytes(), key);
            return bytesToHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将十六进制字符串转成byte数组
     */
    public static byte[] hexToBytes(String hex) {

        // Reads two hex characters per byte: "0aff" gives {10, -1}, since 255 cast to byte is -1.
        // Expects an even length.
        byte[] bts = hex.getBytes();
        int len = bts.length;
        byte[] newByte = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            String subStr = new String(bts, i, 2);
            newByte[i / 2] = (byte) Integer.parseInt(subStr, 16);
        }
        return newByte;
    }

    /**
     * 根据密钥生成key。取前8个byte作为密钥，不足8个byte补0
     */
    private static Key buildKey(byte[] password) {

        // Short passwords are zero-padded ("abc" gives a, b, c and five zero bytes); longer ones
        // are cut at 8 bytes, so "12345678x" and "12345678y" produce the same key.
        byte[] bts = new byte[8];
        for (int i = 0; i < password.length && i < bts.length; i++) {
            bts[i] = password[i];
        }
        return new SecretKeySpec(bts, "DES");
    }

    public static byte[] decryptDes(byte[] src, Key key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(src);
    }

    /**
     * Returns null on a bad hex string, a wrong key or a padding failure.
     */
    public static String decryptFromHex(String hex, String password) {

        Key key = buildKey(password.getBytes());
        try {
            byte[] encrypted = hexToBytes(hex);
            byte[] decrypted = decryptDes(encrypted, key);
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
