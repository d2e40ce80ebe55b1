package app.repository

import org.threeten.bp.Instant
import transit.model.LastUpdate

/**
 * Обновляет LastUpdate время в БД в заданный timestamp.
 */
suspend fun refreshLastUpdate(now: Instant) {
    // Both time fields get the same value, and the row id is fixed at 1.
    LastUpdateRepository.lastUpdateDao.upsert(LastUpdate(1, now, now))
}
