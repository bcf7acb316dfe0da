/*
 * Static wrappers over android.util.Log that Java can call through @JvmStatic. The capitalised
 * helpers, plus d(msg) and e(msg), always log and ignore DEBUG. The helpers that take their own
 * tag check DEBUG first, so setDebug(false) silences only those.
 */
package com.syvolin.base.common

import android.util.Log
import kotlin.jvm.JvmStatic

class L {

    companion object {

        /**
         * Starts true, so the tagged helpers log until setDebug(false) or a direct write clears
         * it; it is read afresh on each call.
         */
        var DEBUG = true

        /**
         * Fixed tag used by every helper that does not take a tag, apart from e(msg).
         */
        val TAG: String = "common Log"

        @JvmStatic
        fun D(msg: String?) {
            // A null message is logged as an empty one instead of being passed on as null.
            Log.d(TAG, msg ?: "")
        }

        @JvmStatic
        fun I(msg: String?) {
            Log.i(TAG, msg ?: "")
        }

        @JvmStatic
        fun W(msg: String?) {
            Log.w(TAG, msg ?: "")
        }

        @JvmStatic
        fun E(msg: String?) {
            Log.e(TAG, msg ?: "")
        }

        @JvmStatic
        fun d(msg: String) {
            Log.d(TAG, msg)
        }

        // The tagged variants only log while DEBUG is on.
        @JvmStatic
        fun v(tag: String?, msg: String?) {
            if (DEBUG) {
                Log.v(tag, msg ?: "")
            }
        }

        @JvmStatic
        fun V(msg: String?) {
            Log.v(TAG, msg ?: "")
        }

        @JvmStatic
        fun d(tag: String?, msg: String?) {
            if (DEBUG) {
                Log.d(tag, msg ?: "")
            }
        }

        @JvmStatic
        fun i(tag: String?, msg: String?) {
            if (DEBUG) {
                Log.i(tag, msg ?: "")
            }
        }

        @JvmStatic
        fun w(tag: String?, msg: String?) {
            if (DEBUG) {
                Log.w(tag, msg ?: "")
            }
        }

        @JvmStatic
        fun e(tag: String?, msg: String?) {
            if (DEBUG) {
                Log.e(tag, msg ?: "")
            }
        }

        /**
         * Unlike the other tagged helpers, this passes msg through unchanged, so it is not turned
         * into an empty message when null.
         */
        @JvmStatic
        fun e(tag: String?, msg: String?, tr: Throwable?) {
            if (DEBUG) {
                Log.e(tag, msg, tr)
            }
        }

        /**
         * Logs the throwable under TAG whether or not DEBUG is set.
         */
        @JvmStatic
        fun E(msg: String?, tr: Throwable?) {
            Log.e(TAG, msg, tr)
        }

        @JvmStatic
        fun setDebug(debug: Boolean) {
            DEBUG = debug
        }

        @JvmStatic
        fun e(msg: String) {
            Log.e("", msg)
        }
    }
}
