package app.repository

import transit.model.LastUpdate
import w6.e_2

class LastCheckRefresher(
    private val lastCheck: e_2
) {

    // returns the stored record as it was before its check date was replaced
    suspend fun refreshLastCheck(): LastUpdate? {
        LastUpdateRepository.lastUpdateDao.getLast()?.let {
            // Keeps id and updateDate and replaces only the check date. With no record, nothing is
            // written.
            LastUpdateRepository.lastUpdateDao.update(LastUpdate(it.id, it.updateDate, lastCheck))
            return it
        }
        return null
    }
}
