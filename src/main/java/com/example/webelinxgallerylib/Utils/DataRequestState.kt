/*
 * Models a request as started, succeeded with data, or failed with an exception; out T lets a
 * state of a subtype pass as a state of its supertype.
 */
package com.example.webelinxgallerylib.Utils

sealed class DataRequestState<out T> {
    class Start<out T> : DataRequestState<T>()
    class Success<out T>(val data: T) : DataRequestState<T>()
    class Error<out T>(val exception: Exception) : DataRequestState<T>()
}
