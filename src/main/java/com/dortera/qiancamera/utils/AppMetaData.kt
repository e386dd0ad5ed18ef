/*
 * Reads one manifest meta-data entry by name and returns it as text, or an empty string when the
 * entry or meta-data block is absent.
 */
package com.dortera.qiancamera.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the application's meta-data from the manifest.
 */
object AppMetaData {

    fun getMetaData(context: Context, name: String): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(name)?.toString() ?: ""
    }
}
