/*
 * Suspending lookup that returns every stored favorite from the favorite DAO.
 */
package app.repository

import app.repository.FavoriteRepository.favoriteDao
import transit.model.Favorite

suspend fun getAll(): List<Favorite> {
    return favoriteDao.getAllFavorites()
}
