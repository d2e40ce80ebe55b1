/*
 * Suspending helper that writes a list of Address rows through AddressRepository's DAO updateAll.
 */
package app.repository

import transit.model.Address

suspend fun addressRepositoryUpdateAllCoroutine(addresses: List<Address>) {
        AddressRepository.dao.updateAll(addresses)
}
