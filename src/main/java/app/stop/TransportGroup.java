package app.stop;

import java.util.List;

/**
 * Only URBAN groups several types (BUS, EXPRESS, TROL, TRAM); every other group holds one.
 */
public enum TransportGroup {

    URBAN(b.f_2.i(new TransportType[]{TransportType.BUS, TransportType.EXPRESS, TransportType.TROL, TransportType.TRAM})),
    METRO(b.f_2.h(TransportType.METRO)),
    MINIBUS(b.f_2.h(TransportType.MINIBUS)),
    REGIONAL_MINIBUS(b.f_2.h(TransportType.REGIONAL_MINIBUS)),
    REGION(b.f_2.h(TransportType.REGION)),
    REGIONAL_REGION(b.f_2.h(TransportType.REGIONAL_REGION));

    private final List<TransportType> transports;

    TransportGroup(List<? extends TransportType> transports) {
        // Unchecked cast; getTransports returns this same list instance.
        this.transports = (List<TransportType>) transports;
    }

    public final List<TransportType> getTransports() {
        return this.transports;
    }
}
