package com.fenrovia.engine.patterns;

/** Anchor for the map icons: PNGs beside this class, named "<icon_sails>.png" (lower case). */
public final class IconPatterns {
	private IconPatterns() {
	}
}
