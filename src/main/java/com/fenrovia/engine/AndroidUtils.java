/*
 * Tells whether the calling thread is the main looper's thread.
 */
package com.fenrovia.engine;

import android.os.Looper;

final class AndroidUtils {
	private AndroidUtils() {
	}

	static boolean currentThreadIsUiThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}
}
