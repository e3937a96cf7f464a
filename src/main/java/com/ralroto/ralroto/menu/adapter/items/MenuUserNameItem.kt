/*
 * Carries the user name that MenuUserNameDelegate shows and uses as id.
 */
package com.ralroto.ralroto.menu.adapter.items

data class MenuUserNameItem(val name: String)
