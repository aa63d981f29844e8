package com.rentaria.sec01.analysis

import java.io.Closeable
import java.io.InputStream

/**
 * apk içindeki dosyaların okunması için
 */
interface IFileEntry: Closeable {
    val name: String
    /**
     * Null once the entry is closed.
     */
    val inputStream: InputStream?
}
