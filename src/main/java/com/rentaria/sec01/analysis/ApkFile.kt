/*
 * Keeps one open ApkFileImpl per path and returns a new counted reference on each open, so callers
 * share one ZipFile.
 */
package com.rentaria.sec01.analysis

import android.util.Log
import java.io.IOException
import java.util.Hashtable

object ApkFile {
    private val apkFiles = Hashtable<String, ApkFileImpl>()

    fun openFile(filePath: String): IApkFile {
        var apkFile = apkFiles[filePath]
        if(apkFile == null) {
            apkFile = ApkFileImpl(filePath)
            apkFiles[filePath] = apkFile
        }
        return ApkFileRef(apkFile)

    }

    /**
     * ApkFileImpl calls this when its last reference goes. Removing the entry makes the next
     * openFile of that path open a fresh zip.
     */
    internal fun close(apkFile: ApkFileImpl?) {
        if(apkFile != null) {
            Log.d("ApkFile", "Close: ${apkFile.filePath}")
            try {
                apkFile.zip?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            apkFiles.remove(apkFile.filePath)
        }
    }
}
