/* Stand-in for Google Play services' GooglePlayServicesNotAvailableException (never thrown by the
 * stand-ins: Play services count as present). */
package com.google.android.gms.common;

/**
 * Has no errorCode, unlike the Play services class.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
