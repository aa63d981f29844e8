/*
 * Describes a zip entry without holding a reference to the archive. The name and size come from
 * the ZipEntry, with "" and 0 when it is null.
 */
package com.rentaria.sec01.apk;

import java.util.zip.ZipEntry;

class FileInfo implements IFileInfo {

    ApkFileImpl apkFile;
    ZipEntry zipEntry;

    public FileInfo(ApkFileImpl apkFile, ZipEntry zipEntry) {
        this.apkFile = apkFile;
        this.zipEntry = zipEntry;
    }


    @Override
    public String getName() {
        return (zipEntry != null) ? zipEntry.getName() : "";
    }

    @Override
    public long getSize() {
        // ZipEntry.getSize returns -1 when the size is not known.
        return (zipEntry != null) ? zipEntry.getSize() : 0;
    }


    @Override
    public IFileEntry open() {
        // Each call creates a new FileEntryRef that adds a reference, and the caller must close
        // it.
        return new FileEntryRef(apkFile, zipEntry);
    }

}
