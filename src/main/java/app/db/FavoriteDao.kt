/*
 * Declares the favorites table operations, looking rows up either by id or by the pair of data
 * text and ObjectType. Most calls suspend; replaceAllFavorites and insertFavorites are plain calls
 * that run on the caller's thread.
 */
package app.db

import app.stop.ObjectType
import transit.model.Favorite

/** The favorites table. Implemented by [FavoriteDaoImpl]. */
interface FavoriteDao {
    suspend fun insertFavorite(favorite: Favorite)

    fun replaceAllFavorites(favorites: List<Favorite>)

    fun insertFavorites(favorites: List<Favorite>)

    suspend fun updateFavorite(favorite: Favorite)

    suspend fun deleteFavorite(favorite: Favorite)

    suspend fun deleteByDataAndType(data: String, type: ObjectType)

    suspend fun updatePosition(id: Int, position: Int)

    suspend fun deleteById(id: Int)

    suspend fun getFavoriteById(favoriteId: Int): Favorite?

    suspend fun getFavoriteByDataAndType(data: String, type: ObjectType): Favorite?

    suspend fun getAllFavorites(): List<Favorite>

    suspend fun getFavoritesByType(type: ObjectType): List<Favorite>
}
