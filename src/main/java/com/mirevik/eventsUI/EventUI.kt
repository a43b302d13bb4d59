/*
 * Holds a value that getContentIfNotHandled returns once and then null, while peekContent always
 * returns it.
 */
package com.mirevik.eventsUI

class EventUI<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (this.hasBeenHandled) {
            null
        } else {
            this.hasBeenHandled = true
            this.content
        }
    }

    fun peekContent() = content

}
