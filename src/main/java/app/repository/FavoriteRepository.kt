package app.repository

import app.stop.ObjectType
import by.braverel.transport.app.App
import kotlinx.coroutines.runBlocking
import transit.model.Favorite

object FavoriteRepository {
    val favoriteDao = App.accessors.database.favoriteDao()

    /**
     * Returns null for a null record or for one whose data no longer parses into clazz.
     */
    fun fromJson(favorite: Favorite?, clazz: Class<*>): Any? {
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
     * Toggles the favorite: true when a record was inserted, false when one was deleted. Matching
     * uses the exact JSON text and the type.
     */
    fun addOrRemoveFavorite(data: Any, type: ObjectType): Boolean {
        return runBlocking {
            val gson = App.accessors.gson
            val json = gson.toJson(data)
            val favorite = favoriteDao.findByData(json, type)
            if (favorite == null) {
                // New favorites start with zero uses and position Int.MAX_VALUE.
                val newFavorite = Favorite(
                    type, json,
                    w6.e_2.C().I(), 0, Int.MAX_VALUE, null
                )
                favoriteDao.insert(newFavorite)
                return@runBlocking true
            } else {
                favoriteDao.delete(favorite)
                return@runBlocking false
            }
        }
    }

    fun plusUse(data: Any, type: ObjectType) {
        runBlocking {
            val json = App.accessors.gson.toJson(data)
            var favorite = favoriteDao.findByData(json, type) ?: return@runBlocking
            // Keeps the same id so update rewrites the existing row. Does nothing when no record
            // matches.
            favorite = Favorite(
                favorite.type, favorite.data,
                favorite.createdDate, favorite.use + 1, favorite.position, favorite.id
            )
            favoriteDao.update(favorite)
        }
    }

    fun delete(json: String, type: ObjectType) {
        runBlocking { favoriteDao.deleteByData(json, type) }
    }

    fun isFavorite(data: Any, type: ObjectType): Boolean {
        return runBlocking {
            val json = App.accessors.gson.toJson(data)
            favoriteDao.findByData(json, type) != null
        }
    }

    fun getById(id: Int): Favorite? {
        return runBlocking { favoriteDao.getById(id) }
    }

    fun getAllByType(type: ObjectType): List<Favorite> {
        return runBlocking { favoriteDao.getAllByType(type) }
    }
}
