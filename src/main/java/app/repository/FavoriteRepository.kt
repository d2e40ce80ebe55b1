/*
 * Keeps favorites as Gson JSON text paired with an ObjectType, so an object matches a stored
 * favorite only when it serializes to exactly the same text. Apart from fromJson, the methods
 * block the calling thread with runBlocking until their DAO call completes; fromJson blocks only
 * when it deletes an unparsable record.
 */
package app.repository

import app.stop.ObjectType
import by.braverel.transport.app.App
import kotlinx.coroutines.runBlocking
import org.threeten.bp.Instant
import transit.model.Favorite

object FavoriteRepository {
    val favoriteDao = App.accessors.database.favoriteDao()

    /**
     * Null input gives null; on a parse failure the record is also deleted, so null means either
     * absent or discarded.
     */
    @JvmStatic
    fun <T> fromJson(favorite: Favorite?, clazz: Class<T>): T? {
        if (favorite == null) {
            return null
        }
        return try {
            App.accessors.gson.fromJson(favorite.data, clazz)
        } catch (ex: Exception) {
            // A stored record that no longer parses is removed
            val id = favorite.id!!
            runBlocking { favoriteDao.deleteById(id) }
            null
        }
    }

    /**
     * Toggles membership: true means a new favorite was inserted, false means the matching one was
     * deleted.
     */
    @JvmStatic
    fun addOrRemoveFavorite(data: Any, type: ObjectType): Boolean {
        return runBlocking {
            val gson = App.accessors.gson
            val json = gson.toJson(data)
            val favorite = favoriteDao.getFavoriteByDataAndType(json, type)
            if (favorite == null) {
                // New records get the current epoch millis, zero uses, position Int.MAX_VALUE and
                // a null id.
                val newFavorite = Favorite(
                    type, json,
                    Instant.now().toEpochMilli(), 0, Int.MAX_VALUE, null
                )
                favoriteDao.insertFavorite(newFavorite)
                return@runBlocking true
            } else {
                favoriteDao.deleteFavorite(favorite)
                return@runBlocking false
            }
        }
    }

    /**
     * Does nothing when no favorite matches; otherwise writes back a copy with use raised by one
     * and the same id.
     */
    @JvmStatic
    fun plusUse(data: Any, type: ObjectType) {
        runBlocking {
            val json = App.accessors.gson.toJson(data)
            var favorite = favoriteDao.getFavoriteByDataAndType(json, type) ?: return@runBlocking
            favorite = Favorite(
                favorite.type, favorite.data,
                favorite.createdDate, favorite.use + 1, favorite.position, favorite.id
            )
            favoriteDao.updateFavorite(favorite)
        }
    }

    /**
     * Expects JSON that is already serialized, unlike the other lookups, which serialize data
     * themselves.
     */
    @JvmStatic
    fun delete(json: String, type: ObjectType) {
        runBlocking { favoriteDao.deleteByDataAndType(json, type) }
    }

    @JvmStatic
    fun isFavorite(data: Any, type: ObjectType): Boolean {
        return runBlocking {
            val json = App.accessors.gson.toJson(data)
            favoriteDao.getFavoriteByDataAndType(json, type) != null
        }
    }

    @JvmStatic
    fun getById(id: Int): Favorite? {
        return runBlocking { favoriteDao.getFavoriteById(id) }
    }

    @JvmStatic
    fun getAllByType(type: ObjectType): List<Favorite> {
        return runBlocking { favoriteDao.getFavoritesByType(type) }
    }
}
