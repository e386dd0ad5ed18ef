/*
 * Sealed common base type for main-thread coroutine dispatchers.
 */
package app.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher

sealed class DispatcherBase : MainCoroutineDispatcher()
