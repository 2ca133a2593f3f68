/*
 * Checks one round trip through CryptoUtils: data encrypted with key k1 comes out different, and
 * decrypting it with the same key returns the original bytes.
 */
package com.sellelia.word.friends.e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {
	@Test
	public void encryptedDataDecryptsWithItsKeyOnThisAndroidVersion() {
		byte[] data = "level 12 finished".getBytes();
		byte[] sealed = CryptoUtils.encrypt("k1", data);
		assertNotNull(sealed);
		assertFalse(Arrays.equals(data, sealed));
		assertArrayEquals(data, CryptoUtils.decrypt("k1", sealed));
	}
}
