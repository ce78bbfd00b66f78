/*
 * Holds the app's package-qualified C2D_MESSAGE permission name as a constant.
 */
package br.com.draderex.numberlink;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="br.com.draderex.numberlink.permission.C2D_MESSAGE";
  }
}
