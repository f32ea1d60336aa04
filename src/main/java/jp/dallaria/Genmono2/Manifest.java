/*
 * Holds the cloud-to-device message permission name as a constant string.
 */
package jp.dallaria.Genmono2;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.oneworldnet.gcmtest.permission.C2D_MESSAGE";
	}
}
