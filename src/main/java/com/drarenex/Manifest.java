/*
 * Name of a custom C2D_MESSAGE permission kept as a constant.
 */
package com.drarenex;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.drarenex.permission.C2D_MESSAGE";
	}
}
