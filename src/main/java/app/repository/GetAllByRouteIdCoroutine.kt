/*
 * Returns the DAO's getRoutesByTransport result for the given route id.
 */
package app.repository

internal class GetAllByRouteIdCoroutine(private val routeId: Int) {
    suspend operator fun invoke() = StopRepository.stopDao.getRoutesByTransport(routeId)
}
