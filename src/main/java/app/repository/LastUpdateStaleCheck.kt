/*
 * Decides whether the stored last check is more than 30 days old in Minsk time; a missing record
 * or check date counts as not stale.
 */
package app.repository

import app.ui.transport.MinskTimeUtils
import org.threeten.bp.Duration

class LastUpdateStaleCheck {

    suspend fun isNotUpdatedLongTime(): Boolean {
        val lastUpdate = LastUpdateRepository.lastUpdateDao.getLastUpdate()
        return if (lastUpdate?.checkDate != null) {
            val checkDate = MinskTimeUtils.atMinskZone(lastUpdate.checkDate!!)
            val now = MinskTimeUtils.getNowDateTime()
            val diff = Duration.between(checkDate, now)
            // Whole days come from integer division, so 30 days 23 hours gives 30 and is not
            // stale, while 31 days is stale.
            val days = diff.seconds / (24 * 60 * 60)
            // stale once more than 30 days have passed since the last check
            days > 30
        } else {
            false
        }
    }
}
