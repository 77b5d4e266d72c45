/*
 * Holds one character tile with flags for used and distractor states.
 */
package com.zalrovo.hangul.data.model

data class TileItem(
    val id: String,
    val character: Char,
    val isUsed: Boolean = false,
    val isDistractor: Boolean = false
)
