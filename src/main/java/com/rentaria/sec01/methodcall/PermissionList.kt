/*
 * Serializable wrapper that carries a list of Permission records as a single object.
 */
package com.rentaria.sec01.methodcall

import com.rentaria.sec01.data.Permission
import kotlinx.serialization.Serializable

@Serializable
data class PermissionList(val permissions: List<Permission>)
