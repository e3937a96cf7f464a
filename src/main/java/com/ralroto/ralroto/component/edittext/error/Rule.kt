/*
 * The base class for input rules. Subclasses implement validate and supply either an error string
 * resource id or a literal message. errorRes stays -1 when the string constructor is used.
 */
package com.ralroto.ralroto.component.edittext.error

abstract class Rule {
    var errorRes: Int = -1
        private set
    private var errorString: String = "Invalid input"

    constructor(errorRes: Int) {
        this.errorRes = errorRes
    }

    constructor(errorString: String) {
        this.errorString = errorString
    }

    abstract fun validate(value: String?): Boolean

    fun getErrorMessage(): String {
        return errorString
    }
}
