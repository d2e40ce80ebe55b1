/*
 * Serializable stop record with names in three languages, integer latitude and longitude, a stop
 * type, three flags, and a map from transport type to lists of route strings. getLocalizedName
 * picks the name for the current app locale and falls back to Russian. Equality and hashing cover
 * all eleven fields; type and filteredRoutes may be null, and each hashes as 0 when it is.
 */
package transit.model;

import app.stop.StopType;
import app.stop.TransportType;

import app.ui.transport.LocaleManager;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public final class Stop implements Serializable {

    public final int id;
    public final String nameEn;
    public final String nameRu;
    public final String nameBe;
    /**
     * Stored and compared as plain ints; this class does no conversion to degrees.
     */
    public final int lat;
    public final int lng;
    /**
     * Mutable and part of equals and hashCode, so changing it on a stop held in a hash-based set,
     * or used as a map key, changes its hash.
     */
    public StopType type;
    public final boolean withMinibus;
    public final boolean withRegion;
    public final boolean isRegional;
    public final Map<TransportType, List<String>> filteredRoutes;

    /**
     * Only the three names are null-checked; type and filteredRoutes may be null.
     */
    public Stop(int id, String nameEn, String nameRu, String nameBe, int lat, int lng, StopType type, boolean withMinibus, boolean withRegion, boolean isRegional, Map<TransportType, ? extends List<String>> filteredRoutes) {
        Intrinsics.checkNotNullParameter(nameEn, "nameEn");
        Intrinsics.checkNotNullParameter(nameRu, "nameRu");
        Intrinsics.checkNotNullParameter(nameBe, "nameBe");
        this.id = id;
        this.nameEn = nameEn;
        this.nameRu = nameRu;
        this.nameBe = nameBe;
        this.lat = lat;
        this.lng = lng;
        this.type = type;
        this.withMinibus = withMinibus;
        this.withRegion = withRegion;
        this.isRegional = isRegional;
        // The double cast only drops the wildcard from the map's static type. The same map object
        // is stored, so the caller's later changes show through.
        this.filteredRoutes = (Map<TransportType, List<String>>) (Map<TransportType, ? extends List<String>>) filteredRoutes;
    }

    // Название на языке текущей локали, по умолчанию русское
    public final String getLocalizedName() {
        // For example, locale language "be" returns nameBe, "en" returns nameEn, and any other
        // code, such as "pl", returns nameRu.
        String locale = LocaleManager.INSTANCE.getCurrentLocale().getLanguage();
        return Intrinsics.areEqual(locale, "en") ?
                    nameEn : (Intrinsics.areEqual(locale, "be") ?
                    nameBe : nameRu);

    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Stop)) return false;

        Stop that = (Stop) other;
        if (this.id != that.id) return false;
        if (!Intrinsics.areEqual(this.nameEn, that.nameEn)) return false;
        if (!Intrinsics.areEqual(this.nameRu, that.nameRu)) return false;
        if (!Intrinsics.areEqual(this.nameBe, that.nameBe)) return false;
        if (this.lat != that.lat) return false;
        if (this.lng != that.lng) return false;
        if (this.type != that.type) return false;
        if (this.withMinibus != that.withMinibus) return false;
        if (this.withRegion != that.withRegion) return false;
        if (this.isRegional != that.isRegional) return false;
        if (!Intrinsics.areEqual(this.filteredRoutes, that.filteredRoutes)) return false;

        return true;
    }

    @Override
    public String toString() {
        return "Stop(id=" + id + ", nameEn=" + nameEn + ", nameRu=" + nameRu + ", nameBe=" + nameBe + ", lat=" + lat + ", lng=" + lng + ", type=" + type + ", withMinibus=" + withMinibus + ", withRegion=" + withRegion + ", isRegional=" + isRegional + ", filteredRoutes=" + filteredRoutes + ")";
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + nameEn.hashCode();
        result = 31 * result + nameRu.hashCode();
        result = 31 * result + nameBe.hashCode();
        result = 31 * result + lat;
        result = 31 * result + lng;
        result = 31 * result + (type == null ? 0 : type.hashCode());
        // Booleans contribute 1 for true and 0 for false.
        result = 31 * result + (withMinibus ? 1 : 0);
        result = 31 * result + (withRegion ? 1 : 0);
        result = 31 * result + (isRegional ? 1 : 0);
        result = 31 * result + (filteredRoutes == null ? 0 : filteredRoutes.hashCode());
        return result;
    }
}
