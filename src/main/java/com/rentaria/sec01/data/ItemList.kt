package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

/**
 * Decoding expects an object with an "items" array, and one invalid Item fails the whole list.
 */
@Serializable
data class ItemList(
    val items: List<Item>
)
