/*
 * Entry description with a name and size that can be opened into a closeable IFileEntry.
 */
package com.rentaria.sec01.apk;

public interface IFileInfo {
    String getName();
    long getSize();
    IFileEntry open();
}
