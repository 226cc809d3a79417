package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's strict policy (no cached answers).
 */
public class StrictPolicy implements Policy {
}
