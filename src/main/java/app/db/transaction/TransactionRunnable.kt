/*
 * Occupies the executor thread with a blocking event loop, passes that loop's interceptor to the
 * suspended caller, and keeps the thread until the control job completes.
 */
package app.db.transaction

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

class TransactionRunnable(private val c: CancellableContinuation<ContinuationInterceptor>,
                          private val controlJob: Job) :
    Runnable {
    override fun run() {
        runBlocking {
            val transactionCoroutine = checkNotNull(coroutineContext[ContinuationInterceptor])
            // Once resumed, the caller can dispatch its work onto this thread's event loop.
            c.resume(transactionCoroutine)
            // Keep this thread busy until the transaction's control job completes
            controlJob.join()
        }
    }
}
