/*
 * Common interface that lets Util.unWrapObject strip any plugin wrapper without knowing its
 * concrete type.
 */
package plugin.parse;

/**
 * Implemented by the plugin's wrappers; unwrap() gives the Parse value they hold.
 */
public interface Wrapped {
	public java.lang.Object unwrap();
}
