/*
 * Iterable handle to an APK's entries; closing it releases the APK.
 */
package com.rentaria.sec01.analysis

import java.io.Closeable

interface IApkFile : Iterable<IFileInfo>, Closeable
