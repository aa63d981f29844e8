/*
 * Copies a file into the public Downloads folder, registers the copy with the system
 * DownloadManager and opens the Downloads screen. handle reads the source path and optional new
 * name, calls downloadFile, then replies on the UI thread with the original path or an "EXCEPTION"
 * error. Each instance keeps the id of the last entry it registered and removes that entry before
 * the next copy, so at most one entry per instance stays listed.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.util.Log

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File

import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

class DownloadFile(private val activity: Activity) : Handler {
    override fun getMethod(): String {
        return "downloadFile"
    }

    /**
     * -1 means no entry is registered; otherwise holds the id addCompletedDownload returned.
     */
    private var downloadId: Long = -1

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        Worker.run {
            try {
                val filepath = call.argument<String>("filepath") ?: ""
                val newname = call.argument<String>("newname") ?: ""

                downloadFile(filepath, newname)

                activity.runOnUiThread {
                    result.success(filepath)
                }
            } catch (e: Exception) {
                activity.runOnUiThread {
                    result.error("EXCEPTION", e.toString(), null)
                }
            }
        }
    }

    private fun downloadFile(filePath: String, newname: String) {
        val src = File(filePath)
        val dest = File(getDownloadFilePath(filePath, newname))

        Log.d("DownloadFile", "${src.absolutePath} -> ${dest.absolutePath}")

        // add to downloads and get download id
        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // remove previous download first: removing an entry deletes its file, so before the copy
        if (downloadId >= 0) {
            dm.remove(downloadId)
            downloadId = -1
        }

        // Commons IO overwrites an existing file at dest; false gives the copy a fresh
        // modification time instead of the source's.
        FileUtils.copyFile(src, dest, false)

        val path = dest.absolutePath
        val filename = FilenameUtils.getName(path)

        // Listed as a finished download with the file name as title and description, hidden from
        // the media scanner, with a notification shown.
        downloadId = dm.addCompletedDownload(
            filename,
            filename,
            false,
            "application/octet-stream",
            path,
            dest.length(),
            true
        )

        activity.startActivity(Intent("android.intent.action.VIEW_DOWNLOADS"))
    }

    private fun getDownloadFilePath(apkFilePath: String, newname: String): String {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        return File(dir, getDownloadFileName(apkFilePath, newname)).absolutePath
    }

    /**
     * A non-empty newname is used as given. Otherwise an APK named base takes its parent folder's
     * name, e.g. /data/app/pkg-x/base.apk becomes pkg-x.apk; a name with no dot keeps no
     * extension.
     */
    private fun getDownloadFileName(apkFilePath: String, newname: String): String {
        if (newname != "") {
            return newname
        }

        // could be:
        // /data/app/com.whatsapp.w4b-8dPpwg4qFM-PBG3eUqE39Q==/base.apk
        // /data/app/com.whatsapp.w4b-8dPpwg4qFM-PBG3eUqE39Q==/split_lib_slice_0_apk
        val src = File(apkFilePath)
        val ext = FilenameUtils.getExtension(src.name)
        var filename = FilenameUtils.removeExtension(src.name)
        if (filename == "base") {
            filename = src.parentFile.name
        }
        if (ext != "") {
            filename += (".$ext")
        }

        return filename
    }
}
