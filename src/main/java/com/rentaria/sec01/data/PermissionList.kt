package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

/**
 * Wraps the list so it serializes as an object with a "permissions" key.
 */
@Serializable
data class PermissionList(val permissions: List<Permission>)
