/*
 * Hands out one Gson shared across the process, created on first access; instanceGson and
 * getInstance() return the same object.
 */
package com.fenronix.media.utils

import com.google.gson.Gson

class JSONUtils private constructor() {

    companion object {

        private var gson:Gson? = null

        /**
         * Renaming the JVM getter avoids a clash with the explicit getInstance() function.
         */
        @get:JvmName("instanceGson")
        val instance:Gson
            get() {
                if (gson == null) {
                    synchronized(this) {
                        if (gson == null) {
                            gson = Gson()
                        }
                    }
                }
                return gson!!
            }

        fun getInstance(): Gson = instance
    }

}
