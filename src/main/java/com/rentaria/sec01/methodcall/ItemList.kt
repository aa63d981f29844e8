/*
 * Wraps a list of Item records in a serializable object under the property items.
 */
package com.rentaria.sec01.methodcall

import com.rentaria.sec01.data.Item
import kotlinx.serialization.Serializable

@Serializable
data class ItemList(
    val items: List<Item>
)
