/*
 * Counted handle to a shared APK. Creating it adds a reference, closing it drops that reference,
 * and iterating yields a FileInfo for each zip entry.
 */
package com.rentaria.sec01.analysis

import java.util.Enumeration
import java.util.zip.ZipEntry

class ApkFileRef(var apkFile: ApkFileImpl?): IApkFile {
    init {
        apkFile?.addRef()
    }

    override fun iterator(): Iterator<IFileInfo> {
        return EntryIterator()
    }

    override fun close() {
        apkFile?.removeRef()
        // Clearing the field makes a second close do nothing, so this handle never drops the count
        // twice.
        apkFile = null
    }

    inner class EntryIterator: Iterator<IFileInfo> {
        private var entries: Enumeration<out ZipEntry>? = null

        init {
            // An iterator made after close sees no entries, because hasNext returns false while
            // entries is null.
            if(apkFile != null) {
                entries = apkFile!!.zip!!.entries()
            }
        }

        override fun hasNext(): Boolean {
            return entries?.hasMoreElements() ?: false
        }

        override fun next(): IFileInfo {
            return FileInfo(apkFile!!, entries!!.nextElement())
        }
    }
}
