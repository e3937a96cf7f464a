/*
 * String keys naming divider variants: a line with or without margin, and blank spacers whose
 * names carry sizes from 8 to 120.
 */
package com.ralroto.ralroto.core.adapter

const val DIVIDER_LINE = "DIVIDER_LINE"
const val DIVIDER_LINE_WITHOUT_MARGIN = "DIVIDER_LINE_WITHOUT_MARGIN"

const val SPACE_8_DIVIDER = "SPACE_8_DIVIDER"
const val SPACE_12_DIVIDER = "SPACE_12_DIVIDER"
const val SPACE_16_DIVIDER = "SPACE_16_DIVIDER"
const val SPACE_20_DIVIDER = "SPACE_20_DIVIDER"
const val SPACE_24_DIVIDER = "SPACE_24_DIVIDER"
const val SPACE_48_DIVIDER = "SPACE_48_DIVIDER"
const val SPACE_92_DIVIDER = "SPACE_92_DIVIDER"
const val SPACE_120_DIVIDER = "SPACE_120_DIVIDER"
