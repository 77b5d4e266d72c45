/*
 * Enumerates the two orientations, ACROSS and DOWN, that an entry can run.
 */
package com.zalrovo.hangul.data.model

enum class Direction { ACROSS, DOWN }
