/*
 * Owns the ZipFile for one path and counts the references holding it. When the count drops to
 * zero, the zip is closed through ApkFile.
 */
package com.rentaria.sec01.analysis

import android.util.Log
import java.util.zip.ZipFile

class ApkFileImpl(val filePath: String) {
    private var refCount: Int = 0
    var zip: ZipFile? = null

    init {
        zip = ZipFile(filePath)
        Log.d("ApkFile", "Open: ${filePath}")
    }
    fun addRef() {
        // Once the zip has been closed and set to null, references are neither added nor removed.
        if(zip != null)
            refCount += 1
    }

    fun removeRef() {
        if(zip != null) {
            refCount -= 1
            if(refCount == 0) {
                ApkFile.close(this)
                zip = null
            }
        }
    }
}
