/* Stand-in for Fabric's Fabric: Fabric.with records the built instance and logs its kits;
 * Fabric.isInitialized tells the kits' stand-ins whether with() has run. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
	private static Fabric instance;
	private final Kit[] kits;

	private Fabric(Kit[] kits) {
		this.kits = kits;
	}

	/**
	 * This replaces the instance on every call and starts no kits, whereas Fabric keeps the first
	 * instance.
	 */
	public static Fabric with(Fabric fabric) {
		instance = fabric;
		Log.i("Fabric", "with kits " + Arrays.toString(fabric.kits));
		return fabric;
	}

	public static boolean isInitialized() { return instance != null; }

	public static class Builder {
		private Kit[] kits = new Kit[0];

		public Builder(Context context) {
		}

		public Builder kits(Kit... kits) {
			this.kits = kits;
			return this;
		}

		public Fabric build() { return new Fabric(kits); }
	}
}
