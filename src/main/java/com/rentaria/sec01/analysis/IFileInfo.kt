package com.rentaria.sec01.analysis

/**
 * apk içindeki bir dosyanın bilgisi
 */
interface IFileInfo {
    val name: String
    val size: Long

    /**
     * Each call returns a new entry, which must be closed so the zip can close.
     */
    fun open(): IFileEntry
}
