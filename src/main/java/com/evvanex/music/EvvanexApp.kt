/*
 * Publishes the running Application as a global instance, assigned once in onCreate.
 */
package com.evvanex.music

import android.app.Application

class EvvanexApp : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }
    companion object {
        lateinit var instance: EvvanexApp
            private set
    }
}
