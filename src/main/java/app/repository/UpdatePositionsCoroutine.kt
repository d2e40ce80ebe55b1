/*
 * Stores each favorite's list index as its position, skipping favorites whose id is null.
 */
package app.repository

import transit.model.Favorite

internal class UpdatePositionsCoroutine(private val positions: List<Favorite>) {

    suspend fun invoke() {
        positions.forEachIndexed { index, item ->
            item.id?.let { FavoriteRepository.favoriteDao.updatePosition(it, index) }
        }
    }
}
