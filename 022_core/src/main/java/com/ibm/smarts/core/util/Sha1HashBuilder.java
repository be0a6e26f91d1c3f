package com.ibm.smarts.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * Builds a SHA-1 digest from a sequence of values, e.g. to name a cache file after the data it
 * was made from. Each value is fed in as text followed by a space, so the same values in the same
 * order always give the same digest.
 */
public class Sha1HashBuilder {

	private final MessageDigest digest;

	public Sha1HashBuilder() {
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			// Every Java runtime has SHA-1.
			throw new IllegalStateException(e);
		}
	}

	public void update(String s) {
		add(s);
	}

	public void update(int v) {
		// update(7) and update("7") feed the same bytes.
		add(Integer.toString(v));
	}

	/**
	 * The exact bits of the value are used, so values that print alike still differ.
	 */
	public void update(double v) {
		// For example, 1.0 adds "3ff0000000000000". doubleToLongBits maps every NaN to one value,
		// so all NaNs hash alike, while 0.0 and -0.0 differ.
		add(Long.toHexString(Double.doubleToLongBits(v)));
	}

	/**
	 * Adds "name=v".
	 */
	public void update(String name, int v) {
		add(name + "=" + v);
	}

	/**
	 * Adds "name=a,b", e.g. the two sizes of an array.
	 */
	public void update(String name, int a, int b) {
		add(name + "=" + a + "," + b);
	}

	/**
	 * Marks the end of a group of values.
	 */
	public void updateNewline() {
		// The newline goes in without a trailing space.
		digest.update((byte) '\n');
	}

	/**
	 * Returns the digest as 40 lower-case hex digits. This ends the hash; build a new instance
	 * for another one.
	 */
	public String getDigest() {
		// digest() also resets the digest, so a later call hashes only values added after this
		// one.
		return Hex.encodeHexString(digest.digest());
	}

	private void add(String s) {
		digest.update(s.getBytes(StandardCharsets.UTF_8));
		// The space separates values, so "ab","c" and "a","bc" give different digests.
		digest.update((byte) ' ');
	}
}
