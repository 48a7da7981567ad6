/*
 * Turns a package name into a fixed-length, file-name-safe string: the MD5 digest of its bytes,
 * written as 32 lowercase hex digits.
 */
package com.milenor.wake;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File-name-safe name of a package: the hex MD5 digest of the package name.
 */
public class NameEncoder {

    public static String encode(String packageName) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(packageName.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff keeps a negative byte such as -1 as the two digits "ff" rather than a
                // sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
