/*
 * Thin wrapper over Android SharedPreferences, opened in private mode under a given name, which is
 * "token" unless told otherwise.
 */
package com.pelvitec.lib.utils

import android.content.Context
import android.content.SharedPreferences
import com.pelvitec.lib.base.BaseApplication

object SPUtil {
    /**
     * Builds a new SP on every call; Android caches preferences per name, so these wrappers share
     * one store.
     */
    fun getInstance(name: String = "token"): SP {
        return SP(name)
    }

    class SP(name: String = "token") {
        private var sp: SharedPreferences = BaseApplication.INSTANCE.getSharedPreferences(
            name,
            Context.MODE_PRIVATE
        )

        /**
         * apply updates memory at once and writes to disk in the background; returning this allows
         * calls to be chained.
         */
        fun putString(key: String, value: String): SP {
            sp.edit()?.putString(key, value)?.apply()
            return this
        }

        fun putBoolean(key: String, value: Boolean): SP {
            sp.edit()?.putBoolean(key, value)?.apply()
            return this
        }

        fun putInt(key: String, value: Int): SP {
            sp.edit()?.putInt(key, value)?.apply()
            return this
        }

        fun putLong(key: String, value: Long): SP {
            sp.edit()?.putLong(key, value)?.apply()
            return this
        }

        /**
         * Removes every key in this file, whichever caller wrote it.
         */
        fun clear() {
            sp.edit().clear().apply()
        }

        /**
         * Returns null when the key is absent.
         */
        fun getString(key: String): String? {
            return sp.getString(key, null)
        }

        fun getBoolean(key: String, default: Boolean): Boolean {
            return sp.getBoolean(key, default)
        }

        fun getInt(key: String, default: Int): Int {
            return sp.getInt(key, default)
        }

        fun getLong(key: String, default: Long): Long {
            return sp.getLong(key, default)
        }
    }
}
