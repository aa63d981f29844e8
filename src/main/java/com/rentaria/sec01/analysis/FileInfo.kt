/*
 * Describes one zip entry. Calling open returns a FileEntryRef that takes its own reference on the
 * shared zip.
 */
package com.rentaria.sec01.analysis

import java.util.zip.ZipEntry

class FileInfo(private val apkFile: ApkFileImpl, private val zipEntry: ZipEntry): IFileInfo {
    override val size: Long
        get() = zipEntry.size

    override fun open(): IFileEntry {
        return FileEntryRef(apkFile, zipEntry)
    }

    override val name: String
        get() = zipEntry.name
}
