/*
 * Declares an empty class with no fields or behaviour of its own.
 */
package com.ralroto.ralroto.choosecards.adapter.items

class LoadingItem
