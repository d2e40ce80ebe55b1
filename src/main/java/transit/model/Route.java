/*
 * Transit route record with a number, names in three languages, a transport type, a path step
 * type, departure and destination stop ids, and a weekdays string. getLocalizedName picks the name
 * matching the current app locale, and copyWithId clones a route under a new id. Equality and
 * hashing cover every field, including the mutable id and weekdays, so changing either one alters
 * the route's hash.
 */
package transit.model;

import app.stop.PathStep;
import app.stop.TransportType;

import app.ui.transport.LocaleManager;

import kotlin.jvm.internal.Intrinsics;

public final class Route {

    /**
     * Mutable and part of equals and hashCode, so reassigning it while the route sits in a
     * hash-based collection leaves the route unreachable there.
     */
    public int id;

    public final String num;

    public final String nameEn;

    public final String nameRu;

    public final String nameBe;

    public final TransportType transport;

    public final PathStep type;

    public final int departureStopId;

    public final int destinationStopId;

    public String weekdays;

    public Route(int id, String num, String nameEn, String nameRu, String nameBe, TransportType transport, PathStep type, int departureStopId, int destinationStopId, String weekdays) {
        // Every object argument is null-checked, so a route is never built with a missing name,
        // number or weekdays string.
        Intrinsics.checkNotNullParameter(num, "num");
        Intrinsics.checkNotNullParameter(nameEn, "nameEn");
        Intrinsics.checkNotNullParameter(nameRu, "nameRu");
        Intrinsics.checkNotNullParameter(nameBe, "nameBe");
        Intrinsics.checkNotNullParameter(transport, "transport");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(weekdays, "weekdays");
        this.id = id;
        this.num = num;
        this.nameEn = nameEn;
        this.nameRu = nameRu;
        this.nameBe = nameBe;
        this.transport = transport;
        this.type = type;
        this.departureStopId = departureStopId;
        this.destinationStopId = destinationStopId;
        this.weekdays = weekdays;
    }

    // Копия маршрута с другим id
    public static Route copyWithId(Route src, int newId) {
        // All other fields are carried over as they are, including the same weekdays string
        // object. Only id differs, so the copy is unequal to the source unless newId equals
        // src.id.
        return new Route(newId, src.num, src.nameEn, src.nameRu, src.nameBe,
                src.transport, src.type,
                src.departureStopId, src.destinationStopId, src.weekdays);
    }

    // Название на языке текущей локали, по умолчанию русское
    public final String getLocalizedName() {
        // Only the language code is compared: "en" selects nameEn, "be" selects nameBe, and
        // anything else, such as "de" or "ru", falls back to nameRu.
        String locale = LocaleManager.INSTANCE.getCurrentLocale().getLanguage();
        return Intrinsics.areEqual(locale, "en") ?
                nameEn : (Intrinsics.areEqual(locale, "be") ?
                nameBe : nameRu);

    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Route)) return false;

        Route that = (Route) other;
        if (this.id != that.id) return false;
        if (!Intrinsics.areEqual(this.num, that.num)) return false;
        if (!Intrinsics.areEqual(this.nameEn, that.nameEn)) return false;
        if (!Intrinsics.areEqual(this.nameRu, that.nameRu)) return false;
        if (!Intrinsics.areEqual(this.nameBe, that.nameBe)) return false;
        // transport and type are compared by reference.
        if (this.transport != that.transport) return false;
        if (this.type != that.type) return false;
        if (this.departureStopId != that.departureStopId) return false;
        if (this.destinationStopId != that.destinationStopId) return false;
        if (!Intrinsics.areEqual(this.weekdays, that.weekdays)) return false;

        return true;
    }

    @Override
    public String toString() {
        return "Route(id=" + id + ", num=" + num + ", nameEn=" + nameEn + ", nameRu=" + nameRu + ", nameBe=" + nameBe + ", transport=" + transport + ", type=" + type + ", departureStopId=" + departureStopId + ", destinationStopId=" + destinationStopId + ", weekdays=" + weekdays + ")";
    }

    @Override
    public int hashCode() {
        // The string fields need no null guards because the constructor rejects null for each of
        // them.
        int result = id;
        result = 31 * result + num.hashCode();
        result = 31 * result + nameEn.hashCode();
        result = 31 * result + nameRu.hashCode();
        result = 31 * result + nameBe.hashCode();
        result = 31 * result + transport.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + departureStopId;
        result = 31 * result + destinationStopId;
        result = 31 * result + weekdays.hashCode();
        return result;
    }
}
