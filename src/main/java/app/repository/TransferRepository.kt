/*
 * Finds routes that can be reached by a transfer from both of two route sets and keeps only the
 * transport types enabled in settings. Transfer ids from the first set are intersected with those
 * from the second, and the input routes themselves are removed. The remaining ids are then checked
 * against the routes table in chunks by raw queries.
 */
package app.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import app.stop.Setting
import app.stop.TransportType
import by.braverel.transport.app.App

object TransferRepository {
    val transferDao = App.database.transferDao()
    val routeDao = App.database.routeDao()

    /**
     * Возвращает маршруты, на которые есть пересадки и с маршрутов [routeIds], и с маршрутов [excludedIds],
     * кроме самих этих маршрутов, оставляя только виды транспорта, показанные в настройках.
     */
    suspend fun getTransferRouteIds(routeIds: Set<Int>, excludedIds: Set<Int>): Set<Int> {
        val transferRouteIds = transferDao.getTransfersForRoutes(routeIds)
            .flatMap { it.transferRouteIds }
            .toMutableList()

        // retainAll keeps repeated ids from the first list when they appear in the second; for
        // example, [5, 5, 7] against {5} gives [5, 5], and the hash set below drops the repeats.
        transferRouteIds.retainAll(
            transferDao.getTransfersForRoutes(excludedIds)
                .flatMap { it.transferRouteIds }
                .toSet()
        )

        val uniqueIds = transferRouteIds
            .toHashSet()
            .apply {
                removeAll(routeIds)
                removeAll(excludedIds)
            }

        // An enabled BUS also admits EXPRESS, REGION admits REGIONAL_REGION, and MINIBUS admits
        // REGIONAL_MINIBUS.
        val shownTransports = SettingRepository
            .getSettingByCode(Setting.SETTING_SHOWN_TRANSPORT)
            .getTransportTypes()
            .apply {
                if (contains(TransportType.BUS)) {
                    add(TransportType.EXPRESS)
                }
                if (contains(TransportType.REGION)) {
                    add(TransportType.REGIONAL_REGION)
                }
                if (contains(TransportType.MINIBUS)) {
                    add(TransportType.REGIONAL_MINIBUS)
                }
            }

        if (uniqueIds.isEmpty()) {
            return emptySet()
        }

        val filteredRoutes = ArrayList<Int>()
        // Each query carries at most 999 ids in its IN list; for example, 2500 ids run as 999, 999
        // and 502.
        for (chunk in uniqueIds.chunked(999)) {
            val query = StringBuilder("SELECT DISTINCT route_id FROM routes WHERE route_id IN (")
                .append(chunk.joinToString(", "))
                .append(") AND route_transport IN (")
                .append(shownTransports.joinToString(", ") { "'${it.name}'" })
                .append(')')
                .toString()
            filteredRoutes.addAll(routeDao.getRouteIds(SimpleSQLiteQuery(query)))
        }

        return filteredRoutes.toHashSet()
    }
}
