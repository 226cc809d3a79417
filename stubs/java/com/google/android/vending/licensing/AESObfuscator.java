package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's obfuscator of cached answers. Nothing is cached, so
 * nothing is obfuscated.
 */
public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
