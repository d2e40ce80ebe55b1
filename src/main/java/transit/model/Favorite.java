/*
 * Immutable favorite entry holding an object type, a data string, a creation timestamp, a use
 * count, a position and an optional id. Equality and hashing cover all six fields, so two
 * favorites with the same data but different use counts or positions are distinct.
 */
package transit.model;

import app.stop.ObjectType;

import kotlin.jvm.internal.Intrinsics;

public final class Favorite {

    public final ObjectType type;
    public final String data;
    public final long createdDate;
    public final int use;
    public final int position;
    public final Integer id;

    public Favorite(ObjectType type, String data, long createdDate, int use, int position, Integer id) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(data, "data");
        this.type = type;
        this.data = data;
        this.createdDate = createdDate;
        this.use = use;
        this.position = position;
        this.id = id;
    }


    @Override
    public String toString() {
        return "Favorite(type=" + type + ", data=" + data + ", createdDate=" + createdDate + ", use=" + use + ", position=" + position + ", id=" + id + ")";
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + data.hashCode();
        // Folds the long into an int by XORing its high and low 32-bit halves. For example, 2^32 +
        // 3 gives 3 XOR 1 = 2.
        result = 31 * result + (int) (createdDate ^ (createdDate >>> 32));
        result = 31 * result + use;
        result = 31 * result + position;
        // A null id hashes to 0, which matches equals, since equals treats two null ids as equal.
        result = 31 * result + (id == null ? 0 : id.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Favorite)) return false;

        Favorite that = (Favorite) obj;
        if (this.type != that.type) return false;
        if (!Intrinsics.areEqual(this.data, that.data)) return false;
        if (this.createdDate != that.createdDate) return false;
        if (this.use != that.use) return false;
        if (this.position != that.position) return false;
        if (!Intrinsics.areEqual(this.id, that.id)) return false;

        return true;
    }

}
