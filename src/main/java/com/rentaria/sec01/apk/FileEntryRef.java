/*
 * Open handle to one zip entry that keeps the shared archive alive by holding a reference until
 * close, with finalize as a fallback.
 */
package com.rentaria.sec01.apk;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

class FileEntryRef implements IFileEntry {

    ApkFileImpl apkFile;
    ZipEntry zipEntry;

    public FileEntryRef(ApkFileImpl apkFile, ZipEntry zipEntry) {
        this.apkFile = apkFile;
        this.zipEntry = zipEntry;
        apkFile.addRef();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
    }

    @Override
    public void close() throws IOException {
        // Closing is repeatable. Afterwards getName returns "" and getInputStream returns null.
        if(apkFile != null) {
            apkFile.removeRef();
            apkFile = null;
        }
        zipEntry = null;
    }

    @Override
    public String getName() {
        return (zipEntry != null) ? zipEntry.getName() : "";
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // A stream needs a live zip and an entry. If either is gone, null is returned instead of
        // an exception being thrown.
        if(apkFile != null && apkFile.zip != null && zipEntry != null) {
            return apkFile.zip.getInputStream(zipEntry);
        } else {
            return null;
        }
    }

}
