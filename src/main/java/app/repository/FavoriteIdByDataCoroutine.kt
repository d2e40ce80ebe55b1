/*
 * Finds a stored favorite's id by matching the Gson JSON of the data together with the type; null
 * when none matches.
 */
package app.repository

import by.braverel.transport.app.App
import app.stop.ObjectType

internal class FavoriteIdByDataCoroutine(private val data: Any, private val type: ObjectType) {

    suspend operator fun invoke(): Int? {
        val json = App.gson.toJson(data)
        val favorite = FavoriteRepository.favoriteDao.getFavoriteByDataAndType(json, type)
        return favorite?.id
    }
}
