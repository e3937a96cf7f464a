/*
 * Groups MenuItem rows into one list, with an id that MenuListDelegate matches.
 */
package com.ralroto.ralroto.menu.adapter.items

private const val DEFAULT_MENU_ID = "DEFAULT_MENU_ID"

data class MenuListItem(val id: String = DEFAULT_MENU_ID, val items: List<MenuItem>)
