/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException; the stand-in map
 * needs no services, so nothing throws it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
