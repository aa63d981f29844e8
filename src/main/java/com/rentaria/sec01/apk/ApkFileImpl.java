/*
 * Owns the ZipFile for one path, together with a count of the handles that use it.
 */
package com.rentaria.sec01.apk;

import android.util.Log;

import java.io.IOException;
import java.util.zip.ZipFile;

class ApkFileImpl {

    final String filePath;
    ZipFile zip;

    private int refCount = 0;

    public ApkFileImpl(String filePath) throws IOException {
        this.filePath = filePath;
        this.zip = new ZipFile(filePath);
        Log.d("ApkFile", String.format("Open: %s", filePath));
    }

    public void addRef() {
        // Once zip is null the instance is closed, and new references are ignored rather than
        // reviving it.
        if(zip != null) {
            refCount += 1;
        }
    }

    public void removeRef() {
        if(zip != null) {
            refCount -= 1;
            // For example, after two opens the count is 2. Closing both gives 1 and then 0, and at
            // 0 the zip is closed and cleared, so later calls do nothing.
            if (refCount == 0) {
                ApkFile.close(this);
                this.zip = null;
            }
        }
    }
}
