/*
 * Data for a settings detail title row: a display name and an icon resource ID.
 */
package com.ralroto.ralroto.settings

data class SettingsDetailTitleItem(val name: String, val icon: Int)
