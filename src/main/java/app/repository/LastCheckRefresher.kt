package app.repository

import org.threeten.bp.Instant
import transit.model.LastUpdate

class LastCheckRefresher(
    private val lastCheck: Instant
) {

    // returns the stored record as it was before its check date was replaced
    suspend fun refreshLastCheck(): LastUpdate? {
        LastUpdateRepository.lastUpdateDao.getLastUpdate()?.let {
            // Keeps id and updateDate and replaces only the check date. With no record, nothing is
            // written.
            LastUpdateRepository.lastUpdateDao.upsert(LastUpdate(it.id, it.updateDate, lastCheck))
            return it
        }
        return null
    }
}
