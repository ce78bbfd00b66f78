/*
 * Holds a single string constant inside the nested `permission` class.
 */
package br.com.draderex.tpnlibrary.pushnotifications;

public final class Manifest
{
    public static final class permission
    {
        public static final String dollar_openBracket_applicationId_closeBracket="dollar_openBracket_applicationId_closeBracket";
    }
}
