package coroutine.threadcontext

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Marker returned by [updateThreadContext] when the context holds no [ThreadContextElement],
 * so that [restoreThreadContext] has nothing to restore.
 */
@JvmField
public val NO_THREAD_ELEMENTS = z0.a_2("NO_THREAD_ELEMENTS", 3)

/**
 * Restores thread context that was previously updated with [updateThreadContext] function.
 */
public fun restoreThreadContext(context: CoroutineContext, oldState: Any?): Unit =
    when {
        // Compared by identity, so only the exact marker object means there is nothing to restore.
        oldState === NO_THREAD_ELEMENTS -> {
            return
        }
        // Elements are restored in reverse order of their update, so the first element updated is
        // the last one undone.
        oldState is ThreadState -> {
            // Restore every saved element, last one first
            oldState.elements.indices.reversed().forEach { i ->
                oldState.elements[i]!!.restoreThreadContext(context, oldState.values[i])
            }
        }
        else -> {
            // A single element was updated: restore the first ThreadContextElement of the context
            @Suppress("UNCHECKED_CAST")
            val element = context.fold<ThreadContextElement<*>?>(null) { found, element ->
                found ?: (element as? ThreadContextElement<*>)
            }
            (element as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
        }
    }

/**
 * Updates context of the current thread for every [ThreadContextElement] in [context]
 * and returns the state that [restoreThreadContext] needs.
 */
public fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // Folds to the element itself when there is exactly one, otherwise to the element count
    val nFound = oldState ?: context.fold<Any?>(0) { countOrElement, element ->
        if (element is ThreadContextElement<*>) {
            // Folds as 0 to element to 2 to 3: the first match becomes the element itself, and the
            // second finds a non-Int, so it counts 1 and returns 2.
            val count = countOrElement as? Int ?: 1
            if (count == 0) element else count + 1
        } else {
            // Elements that are not ThreadContextElement leave the count or element unchanged.
            countOrElement
        }
    }!!
    return when {
        // No ThreadContextElement in the context; the marker tells restore to do nothing.
        nFound == 0 -> NO_THREAD_ELEMENTS
        nFound is Int -> context.fold(ThreadState(context, nFound)) { state, element ->
            if (element is ThreadContextElement<*>) {
                // Each old value is stored at the same index as its element, so restore can pair
                // them.
                val oldValue = element.updateThreadContext(state.context)
                state.values[state.index] = oldValue
                @Suppress("UNCHECKED_CAST")
                state.elements[state.index++] = element as ThreadContextElement<Any?>
            }
            state
        }
        else -> (nFound as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}
