/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of the
 * key text directly as the AES key. Ciphertext travels as Base64 and plaintext as UTF-8.
 */
package kq.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 网关、员工APP报文的 AES 加解密：密钥为通用参数 APP_AES_KEY 的文本，密文以 Base64 文本传输
 */
public class WGAESUtil {

    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    public static String encrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // The key text must encode to 16, 24 or 32 bytes, e.g. 16 ASCII characters give
            // AES-128; any other length fails at init.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Checked crypto errors, including a bad key length, are rethrown unchecked with the
            // cause kept.
            throw new IllegalStateException("AES加密失败:" + e.getMessage(), e);
        }
    }

    public static String decrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // Whitespace around the text is trimmed before decoding. Malformed Base64 throws
            // IllegalArgumentException, which is not wrapped. A wrong key usually fails the
            // padding check and is wrapped below.
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES解密失败:" + e.getMessage(), e);
        }
    }
}
