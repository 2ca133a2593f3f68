/*
 * Provides stateless hashing and hex helpers, AES-CBC encryption keyed by a string, and a
 * reversible digit-and-letter mirror. String keys are turned into AES key bytes once and cached,
 * so encrypt and decrypt with the same key string reuse the same derived bytes.
 */
package com.sellelia.word.friends.e;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

	/**
	 * Maps a key string to its derived key bytes and is guarded by synchronizing on the map
	 * itself. A failed derivation stores null, and get then returns null, so that key is derived
	 * again on its next use.
	 */
	private static final HashMap<String, byte[]> keyCache = new HashMap<String, byte[]>();
	/**
	 * Used only on the PBKDF2 path. getBytes uses the platform default charset.
	 */
	private static final byte[] KEY_SALT = "CryptoUtils.aesKey".getBytes();

    /**
     * Returns null when the named algorithm is unavailable, not an empty array.
     */
    @Nullable
    public static byte[] digest(byte[] input, String algorithm) {
        // MD5  SHA1
		MessageDigest mdInst;
		try {
			mdInst = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		mdInst.update(input);

        return mdInst.digest();
    }

    @Nullable
    public static String bytesToHex(@Nullable byte[] bytes) {
        if (bytes == null) {
            return "";
        }
		final String hexDigits = "0123456789ABCDEF";
		StringBuffer md5Str = new StringBuffer(bytes.length * 2);
		int digital;

		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];

			// Java bytes are signed, so -128..-1 are shifted into 128..255 before taking nibbles.
			// For example, -1 becomes 255 and prints "FF", and 10 prints "0A".
			if (digital < 0) {
				digital += 256;
			}
			md5Str.append(hexDigits.charAt(digital >>> 4 & 0xf));
			md5Str.append(hexDigits.charAt(digital & 0xf));
		}

        return md5Str.toString();
    }

    /**
     * Decodes with the platform default charset and turns null into "".
     */
    public static String bytesToString(@Nullable byte[] bytes) {
        return bytes == null ? "" : new String(bytes);
    }

    @Nullable
    public static String hashString(String str, String algorithm) {
        // A null or empty input returns "". An unknown algorithm also ends as "", because digest
        // returns null and bytesToHex maps null to "".
        return TextUtils.isEmpty(str) ? "" : bytesToHex(digest(str.getBytes(), algorithm));
    }

    /**
     * Before Android 7 the key comes from a seeded SHA1PRNG. Decryption matches only if the same
     * seed yields the same key as at encryption. From Android 7 on, where the "Crypto" provider is
     * gone, it comes from PBKDF2. Returns null on any failure.
     */
    @Nullable
    private static byte[] generateAesKey(@NonNull byte[] seedArray, int len) {
        byte[] encodedKey = null;

        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");

            SecureRandom sr;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // PBEKeySpec takes the key length in bits, so len 128 yields a 16-byte key after
                // 10000 iterations. On this path keyGen goes unused.
                return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                        new PBEKeySpec(new String(seedArray).toCharArray(), KEY_SALT, 10000, len)).getEncoded();
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                sr = SecureRandom.getInstance("SHA1PRNG","Crypto");
            } else {
                sr = SecureRandom.getInstance("SHA1PRNG");
            }
            sr.setSeed(seedArray);

            // Because the generator is seeded before use, the same seed on the same provider
            // should repeat the same key bytes.
            keyGen.init(len, sr);
            SecretKey key = keyGen.generateKey();
            encodedKey = key.getEncoded();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedKey;
    }

    @Nullable
    private static byte[] cipher(@Nullable String key, int mode, byte[] data) {
        if (key == null) {
            key = "";
        }

        byte[] ekey;
        synchronized (keyCache) {
            ekey = keyCache.get(key);
            if (ekey == null) {
                ekey = generateAesKey(key.getBytes(), 128);
                keyCache.put(key, ekey);
            }
        }
        if (ekey == null) {
            return null;
        }

        SecretKeySpec skeySpec = new SecretKeySpec(ekey, "AES");

		Cipher cipher;
        try {
			// PKCS5 padding always adds at least one byte up to the next 16-byte block, so 20
			// bytes encrypt to 32 and exactly 16 bytes also encrypt to 32.
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] iv = new byte[cipher.getBlockSize()];
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(mode, skeySpec, ivSpec);
            // Decrypting with the wrong key or damaged data usually throws a padding error, which
            // is caught so that the method returns null.
            return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }

    @Nullable
    public static byte[] encrypt(@Nullable String key, byte[] data) {
        return cipher(key, Cipher.ENCRYPT_MODE, data);
    }

    @Nullable
    public static byte[] decrypt(@Nullable String key, byte[] data) {
        return cipher(key, Cipher.DECRYPT_MODE, data);
    }

    /**
     * Mirrors each digit and each ASCII letter within its own range, while every other character
     * passes through unchanged. For example, '3' maps to '6' and 'b' to 'y', so "a9Z" becomes
     * "z0A".
     */
    public static String transformChars(String text) {
        int len = text.length();
        StringBuilder builder = new StringBuilder(len);
        for (int i = 0; i < len; ++i) {
            char c = text.charAt(i);
            if ('0' <= c && c <= '9') {
                c = (char) ('0' + '9' - c);
            } else if ('a' <= c && c <= 'z') {
                c = (char) ('a' + 'z' - c);
            } else if ('A' <= c && c <= 'Z') {
                c = (char) ('A' + 'Z' - c);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    public static String reverseTransformChars(String text) {
        // The mirror is its own inverse, because applying it twice restores every character, so
        // reversal reuses the same method.
        return transformChars(text);
    }
}
