/*
 * Applies a peer's HTTP/2 SETTINGS to a connection and writes the acknowledgement. Under the
 * writer lock and then the connection lock, it layers the new values over the old ones, stores
 * them, queues the listener callback and sends the ack. If that write throws, the connection fails
 * with PROTOCOL_ERROR. After the locks are released, each open stream's write limit is shifted by
 * the change in initial window size.
 */
package net.lorralin

import java.io.IOException

internal class SettingsAckTask(
  private val owner: Http2ConnectionOwner,
  private val settings: Http2Settings
) : () -> Unit {
  /**
   * Because this is fixed false, the incoming values are always layered over a copy of the old
   * settings.
   */
  private val merge = false

  override fun invoke() = applySettings()

  fun applySettings() {
    val merge = this.merge
    var settings = this.settings
    val connection = owner.connection
    val newPeerSettings: Http2Settings
    var delta = 0L
    var streamsToNotify: Array<Http2Stream>? = null
    // The writer lock is taken first and held across both the settings swap and the ack write.
    synchronized(connection.writer) {
      synchronized(connection) {
        val oldPeerSettings = connection.peerSettings
        if (!merge) {
          val replacementSettings = Http2Settings()
          replacementSettings.merge(oldPeerSettings)
          replacementSettings.merge(settings)
          settings = replacementSettings
        }
        newPeerSettings = settings
        // Open streams' write limits move by the change in the initial window size
        delta = settings.initialWindowSize.toLong() - oldPeerSettings.initialWindowSize
        // If the old window is 65535 and the new one 131072, the delta is 65537. The snapshot is
        // skipped when nothing changes or no streams exist.
        streamsToNotify = if (delta == 0L || connection.streams.isEmpty()) null
        else connection.streams.values.toTypedArray()

        connection.peerSettings = newPeerSettings

        connection.taskQueue.schedule("${connection.connectionName} onSettings") {
          // The listener runs later on the task queue, outside both locks.
          connection.listener.onSettings(connection, newPeerSettings)
        }
      }
      try {
        connection.writer.applyAndAckSettings(newPeerSettings)
      } catch (e: IOException) {
        connection.failConnection(Http2ErrorCode.PROTOCOL_ERROR, Http2ErrorCode.PROTOCOL_ERROR, e)
      }
    }
    run {
      val toNotify = streamsToNotify
      if (toNotify != null) {
        for (element in toNotify) {
          synchronized(element) {
            element.writeLimit += delta
            // Waiters are only woken when the limit grows; a shrink cannot unblock a writer.
            if (delta > 0L) {
              (element as Object).notifyAll()
            }
          }
        }
      }
    }
  }
}
