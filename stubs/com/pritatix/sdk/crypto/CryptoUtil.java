// Stand-in for the vendor library's CryptoUtil: reversible AES/ECB/PKCS5Padding with the
// stand-in's own key (system property jbz.crypto.key), Base64 text.
package com.pritatix.sdk.crypto;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each call builds a new cipher whose key is cut or zero-padded to 16 bytes; any exception, null
 * input included, yields null.
 */
public class CryptoUtil {
    public static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String cipherText) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cipherText)), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = System.getProperty("jbz.crypto.key", "standin-crypto-k").getBytes(UTF_8);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        return c;
    }
}
