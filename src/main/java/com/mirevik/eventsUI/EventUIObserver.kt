/*
 * Observer of EventUI values that passes each event's content to the callback only on its first,
 * unhandled delivery.
 */
package com.mirevik.eventsUI

import androidx.lifecycle.Observer

class EventUIObserver<T>(private val onEventUnhandledContent: (T) -> Unit) :
    Observer<EventUI<T>> {

    override fun onChanged(eventUI: EventUI<T>?) {
        eventUI?.getContentIfNotHandled()?.let {
            onEventUnhandledContent(it)
        }
    }

}
