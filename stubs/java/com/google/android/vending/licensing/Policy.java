package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's policy type. The stand-in server always refuses, so a
 * policy has nothing to decide.
 */
public interface Policy {

    /** The reason given with dontAllow when the server says the user is not licensed. */
    int NOT_LICENSED = 0x0231;
}
