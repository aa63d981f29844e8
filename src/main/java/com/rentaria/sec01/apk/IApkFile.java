/*
 * Closeable archive handle that can be iterated for descriptions of its entries.
 */
package com.rentaria.sec01.apk;

import java.io.Closeable;

public interface IApkFile extends Iterable<IFileInfo>, Closeable {
}
