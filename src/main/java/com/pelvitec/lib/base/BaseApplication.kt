/*
 * Stores the application instance in a static field during onCreate. It runs prepareOnAllThread in
 * every process and prepareOnMainThread only in the default process. It also keeps a list of added
 * activities, and exit finishes each of them in turn.
 */
package com.pelvitec.lib.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context

abstract class BaseApplication : Application() {
    companion object {
        lateinit var INSTANCE: BaseApplication

        fun getInstance(): BaseApplication = INSTANCE
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        prepareOnAllThread()
        if (isMainThread()) {
            prepareOnMainThread()
        }
    }

    /**
     * Finds this process in the running list by pid and returns true only when its name equals the
     * package name; if no entry matches, it returns false.
     */
    private fun isMainThread(): Boolean {
        val pid = android.os.Process.myPid()
        val activityManager: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val list = activityManager.runningAppProcesses
        for (info in list) {
            if (info.pid == pid) {
                return applicationInfo.packageName == info.processName
            }
        }
        return false
    }

    abstract fun prepareOnAllThread()

    abstract fun prepareOnMainThread()

    val activityList = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activityList.add(activity)
    }

    fun exit() {
        for (activity in activityList) {
            activity.finish()
        }
    }


}
