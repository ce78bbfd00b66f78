/* Stand-in for Fabric's Kit: what Fabric.Builder.kits takes. */
package io.fabric.sdk.android;

/**
 * Empty, unlike Fabric's abstract Kit with identifier and version methods.
 */
public abstract class Kit {
}
