/*
 * Wraps a list of Pkg records in one serializable object.
 */
package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

@Serializable
data class PkgList(
    val pkgs: List<Pkg>
)
