/*
 * Stand-in for Google Play services' ConnectionResult: why a client could not connect. The
 * stand-in location client always connects, so it carries nothing.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
