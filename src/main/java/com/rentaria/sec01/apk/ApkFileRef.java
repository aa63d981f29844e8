/*
 * Handle returned by openFile. It holds one reference to the shared ApkFileImpl from construction
 * until close, with finalize as a fallback. Iterating it yields a FileInfo for each zip entry; a
 * FileInfo takes no reference until it is opened.
 */
package com.rentaria.sec01.apk;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;

class ApkFileRef implements IApkFile {

    ApkFileImpl apkFile;

    public ApkFileRef(ApkFileImpl apkFile) {
        this.apkFile = apkFile;
        this.apkFile.addRef();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
    }

    @Override
    public void close() throws IOException {
        // A second close finds apkFile null and does nothing.
        if(apkFile != null) {
            apkFile.removeRef();
            apkFile = null;
        }
    }

    @Override
    public Iterator<IFileInfo> iterator() {
        return new EntryIterator();
    }

    class EntryIterator implements Iterator<IFileInfo> {

        Enumeration<? extends ZipEntry> entries = null;

        EntryIterator() {
            // An iterator created after close has no entries and iterates as empty.
            if(apkFile != null) {
                this.entries = apkFile.zip.entries();
            }
        }

        @Override
        public boolean hasNext() {
            if(entries == null) return false;
            return entries.hasMoreElements();
        }

        @Override
        public IFileInfo next() {
            ZipEntry zipEntry = entries.nextElement();
            // FileInfo keeps the shared archive without counting a reference. Opening it takes
            // one.
            return new FileInfo(apkFile, zipEntry);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

}
