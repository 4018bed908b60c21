package com.mivorio.dev674155.app756396;

/**
 * How a banner enters its layout.
 */
public final class AdOptions {
	public enum Direction {
		/** Rises from the layout's bottom edge. */
		UP
	}
}
