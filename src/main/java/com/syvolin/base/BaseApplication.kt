/*
 * Keeps a static reference to the application object, set in its constructor, and returns it
 * through several accessors named for Java and Kotlin callers.
 */
package com.syvolin.base

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.syvolin.base.di.AppComponent

open class BaseApplication : MultiDexApplication() {
    
    
    /**
     * Reading it before it is assigned throws.
     */
    lateinit var appComponent: AppComponent
    companion object {
        private lateinit var baseApplication: BaseApplication
        @JvmStatic
        fun getInstance(): BaseApplication {
            return baseApplication
        }

        /** The same application, for Kotlin callers that read it as a property. */
        @get:JvmName("instanceProperty")
        val instance: BaseApplication
            get() = baseApplication

        @JvmStatic
        fun getBaseApplication(): BaseApplication {
            return baseApplication
        }

        @JvmStatic
        fun getAppContext(): Context {
            return baseApplication
        }
    }

    /**
     * Runs at construction, so every accessor fails if called before then.
     */
    init {
        baseApplication = this
    }
}
