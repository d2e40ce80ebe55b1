/*
 * Suspending helper that writes AddressData rows through AddressDataRepository's DAO updateAll.
 */
package app.repository

import transit.model.AddressData

suspend fun addressUpdateAllCoroutine(addresses: List<AddressData>) {
    AddressDataRepository.dao.updateAll(addresses) }
