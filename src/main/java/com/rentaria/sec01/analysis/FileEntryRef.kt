/*
 * Open handle to one entry inside an APK. It holds its own reference, so the zip stays open while
 * the entry is read, even after the APK handle closes.
 */
package com.rentaria.sec01.analysis

import java.io.InputStream
import java.util.zip.ZipEntry

/**
 * apk içindeki dosyaların okunması için
 */
class FileEntryRef(
        private var apkFile: ApkFileImpl?,
        private var zipEntry: ZipEntry?): IFileEntry {
    init {
        apkFile?.addRef()
    }

    override fun close() {
        apkFile?.removeRef()
        apkFile = null
        zipEntry = null
    }

    override val name: String
        get() = zipEntry?.name ?: ""

    /**
     * This is null after close, because apkFile is cleared.
     */
    override val inputStream: InputStream?
        get() = apkFile?.zip?.getInputStream(zipEntry)

}
