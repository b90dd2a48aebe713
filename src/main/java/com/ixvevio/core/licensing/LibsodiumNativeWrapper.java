/*
 * Decodes a hex-encoded key, additional data, nonce and ciphertext and passes them to a native
 * decrypt routine from the "core" library, returning the plaintext minus a fixed prefix. The
 * static initializer loads the library and calls initSodium before any native method runs.
 * decryptMessage drives the path: it decodes the four inputs, checks the nonce length, zero-pads
 * the front of the ciphertext, calls decrypt, turns a nonzero result into an exception through
 * throwIfFailed, and strips the first 32 output bytes.
 */
package com.ixvevio.core.licensing;

import java.util.Arrays;

import unnamed.NativeLibraryLoader;

public final class LibsodiumNativeWrapper {

	static {
		// Loading comes first because initSodium and decrypt are native methods resolved from this
		// library.
		NativeLibraryLoader.loadLibrary("core");
		initSodium();
	}

	public static byte[] hexToBytes(final String hex) {
		// A null string is treated as empty and yields a zero-length array.
		return hexCharsToBytes(hex != null ? hex.toCharArray() : new char[0]);
	}

	public static byte[] hexCharsToBytes(final char[] hex) {
		final int length = hex != null ? hex.length : 0;
		if ((length & 0x01) != 0) {
			throw new RuntimeException("Odd number of characters.");
		}

		final byte[] result = new byte[length >> 1];

		// two characters form the hex value.
		for (int i = 0, j = 0; j < length; i++) {
			// High nibble first: for "A3", 'A' gives 10, shifted to 160, then OR 3 gives 163,
			// stored as the byte -93.
			int f = hexDigitValue(hex[j], j) << 4;

			j++;
			f = f | hexDigitValue(hex[j], j);
			j++;

			result[i] = (byte) (f & 0xFF);
		}

		return result;
	}

	public static void requireSize(final byte[] value, final int length) {
		if (value == null || value.length != length) {
			throw new RuntimeException("Invalid size: " + value.length);
		}
	}

	public static native int initSodium();

	public static int hexDigitValue(final char digit, final int pos) {
		int d = Character.digit(digit, 16);

		if (d == -1) {
			throw new RuntimeException("Illegal hexadecimal character " + digit
					+ " at index " + pos);
		}

		return d;
	}

	public static native int decrypt(final byte[] decrypted, final byte[] ciphertext,
			final int length, final byte[] nonce, final byte[] key, final byte[] additional);

	public static boolean throwIfFailed(final int result, final String errMessage) {
		if (result != 0) {
			throw new RuntimeException(errMessage);
		}

		return true;
	}

	public static byte[] padFront(final int size, final byte[] toPad) {
		final byte[] res = new byte[toPad.length + size];
		Arrays.fill(res, (byte) 0x00);
		System.arraycopy(toPad, 0, res, size, toPad.length);

		return res;
	}
	
	private final static int NONCE_SIZE = 24;
	private final static int PAD_SIZE = 16;

	public static byte[] decryptMessage(final String keyHex,
			final String additionalDataHex, final String nonceHex, final String ciphertextHex) {

		final byte[] key = hexToBytes(keyHex);
		final byte[] additionalData = hexToBytes(additionalDataHex);
		final byte[] nonce = hexToBytes(nonceHex);
		final byte[] ciphertext = hexToBytes(ciphertextHex);

		requireSize(nonce, NONCE_SIZE);

		// The native call receives the ciphertext preceded by 16 zero bytes, and the output buffer
		// matches that length.
		final byte[] ciphertextWithPadding = padFront(PAD_SIZE, ciphertext);
		final byte[] plaintext = new byte[ciphertextWithPadding.length];

		throwIfFailed(decrypt(plaintext, ciphertextWithPadding, plaintext.length, nonce, key,
				additionalData), "Decryption failed. Ciphertext failed verification.");

		// For a 48-byte ciphertext the padded buffer is 64 bytes, so 32 plaintext bytes are
		// returned.
		return dropPrefix(32, plaintext);
	}

	public static byte[] dropPrefix(final int offset, final byte[] toDropPrefix) {
		return Arrays.copyOfRange(toDropPrefix, offset, toDropPrefix.length);
	}
}
