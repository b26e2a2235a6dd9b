/*
 * Both methods use one AES key, made in the constructor from the first 16 bytes of the SHA-256 of
 * a fixed seed, so text that one instance encrypts decrypts with any other. Encrypt draws a fresh
 * IV on each call, so the same text gives a different output each time.
 */
package register;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the licence strings that the app stores and exchanges: AES/CBC/PKCS5Padding with a
 * random IV put before the cipher text, written as one line of Base64 (never contains '~', which
 * separates the fields around it).
 */
public class SimpleCrypto {

    private static final String KEY_SEED = "YOUR_CRYPTO_KEY_SEED";

    private final SecretKeySpec key;

    public SimpleCrypto() {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Taking 16 of the digest's 32 bytes gives an AES-128 key.
        key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public String Encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The output is the 16-byte IV followed by the cipher text. A 5-byte text pads to one
        // 16-byte block, which makes 32 bytes, or 44 Base64 characters.
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String Decrypt(String text) throws Exception {
        byte[] in = Base64.decode(text.trim(), Base64.DEFAULT);
        // Sixteen bytes or fewer would hold the IV but no cipher block.
        if (in.length <= 16) {
            throw new IllegalArgumentException("Not an encrypted text");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
