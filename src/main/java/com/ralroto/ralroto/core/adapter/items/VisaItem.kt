/*
 * Declares an item type whose body is empty.
 */
package com.ralroto.ralroto.core.adapter.items

class VisaItem
