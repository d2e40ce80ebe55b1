package app.repository

import transit.model.Transfer

/**
 * Обновляет все пересадки в БД
 */
suspend fun updateAllTransfers(transfers: List<Transfer>) {
    // The whole given list is handed to transferDao.replaceAll in one call.
    TransferRepository.transferDao.replaceAll(transfers)
}
