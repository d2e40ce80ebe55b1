/*
 * Groups transport types: URBAN covers BUS, EXPRESS, TROL and TRAM, and each other group wraps
 * exactly the one type of the same name.
 */
package app.stop;

import java.util.List;

public enum TransportGroup {

    URBAN(kotlin.collections.CollectionsKt.listOf(new TransportType[]{TransportType.BUS, TransportType.EXPRESS, TransportType.TROL, TransportType.TRAM})),
    METRO(kotlin.collections.CollectionsKt.listOf(TransportType.METRO)),
    MINIBUS(kotlin.collections.CollectionsKt.listOf(TransportType.MINIBUS)),
    REGIONAL_MINIBUS(kotlin.collections.CollectionsKt.listOf(TransportType.REGIONAL_MINIBUS)),
    REGION(kotlin.collections.CollectionsKt.listOf(TransportType.REGION)),
    REGIONAL_REGION(kotlin.collections.CollectionsKt.listOf(TransportType.REGIONAL_REGION));

    private final List<TransportType> transports;

    TransportGroup(List<? extends TransportType> transports) {
        this.transports = (List<TransportType>) transports;
    }

    /**
     * Returns the same list instance built when the enum constant was created, shared by every
     * caller.
     */
    public final List<TransportType> getTransports() {
        return this.transports;
    }
}
