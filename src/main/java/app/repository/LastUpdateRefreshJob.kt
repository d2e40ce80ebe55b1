package app.repository

import app.time.ClockSource
import transit.model.LastUpdate

/**
 * Обновляет LastUpdate время в БД в заданный timestamp.
 */
suspend fun refreshLastUpdate(now: ClockSource) {
    // Both time fields get the same value, and the row id is fixed at 1.
    LastUpdateRepository.lastUpdateDao.insert(LastUpdate(1, now, now))
}
