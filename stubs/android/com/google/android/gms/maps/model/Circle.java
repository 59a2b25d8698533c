/*
 * Stand-in for Google Play services' Circle: the app only keeps a list of them.
 */
package com.google.android.gms.maps.model;

public final class Circle {
}
