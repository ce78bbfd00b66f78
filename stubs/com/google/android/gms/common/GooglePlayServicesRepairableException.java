/* Stand-in for Google Play services' GooglePlayServicesRepairableException (never thrown by the
 * stand-ins: Play services count as up to date). */
package com.google.android.gms.common;

/**
 * Extends Exception directly and carries no status code or intent, unlike the Play services class.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
