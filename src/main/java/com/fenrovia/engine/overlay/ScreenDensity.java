/*
 * Holds the pixel density factor that the overlay items multiply pivot offsets by; it defaults to
 * 1.
 */
package com.fenrovia.engine.overlay;

public class ScreenDensity {
	public static float  density=1;
}
