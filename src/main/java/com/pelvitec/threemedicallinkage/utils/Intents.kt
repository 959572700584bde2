/*
 * Chainable Intent helpers: each extension sets flags, action or data on the receiver and returns
 * that same Intent, so calls combine as Intent(...).newTask().clearTop(). The @JvmName functions
 * expose two of them to Java under distinct names.
 */
package com.pelvitec.threemedicallinkage.utils

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.pelvitec.lib.base.BaseApplication

fun Intent.singleTop(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    return this
}

/**
 * Without a distinct JVM name this would clash with the static method compiled from the singleTop
 * extension, which has the same signature.
 */
@JvmName("singleTopOf")
fun singleTop(intent: Intent) = intent.singleTop()

fun Intent.clearTop(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    return this
}

fun Intent.clearTask(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    return this
}

fun Intent.newTask(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return this
}

@JvmName("newTaskOf")
fun newTask(intent: Intent) = intent.newTask()

fun Intent.single(): Intent {
    // Reuses an existing instance of the target and closes the activities above it.
    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    return this
}

fun Intent.dial(number: String): Intent {
    action = Intent.ACTION_DIAL
    data = Uri.parse("tel:$number")
    return this
}

fun Intent.setting(): Intent {
    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    data = Uri.parse("package:${BaseApplication.INSTANCE.packageName}")
    // Falls back to the general settings screen when nothing resolves the app details action,
    // clearing the package data that screen does not take.
    if (resolveActivity(BaseApplication.INSTANCE.packageManager) == null) {
        action = Settings.ACTION_SETTINGS
        data = null
    }
    return this
}

fun Intent.browser(url: String): Intent {
    action = Intent.ACTION_VIEW
    data = Uri.parse(url)
    return this
}
