package transit.model;

import java.util.ArrayList;
import java.util.List;

import app.stop.Category;
import app.stop.TransportType;
import app.stop.ValueType;

/**
 * Row of the settings table: the setting's code, its value as text, how the value is read, the
 * possible values (for spinners), its group on the settings screen and its position there.
 */
public final class Setting {

    public final app.stop.Setting code;

    public final String value;

    public final ValueType type;

    public final List<String> values;

    public final Category group;

    public final int position;

    public Setting(app.stop.Setting code, String value, ValueType type, List<String> values, Category group, int position) {
        this.code = code;
        this.value = value;
        this.type = type;
        this.values = values;
        this.group = group;
        this.position = position;
    }

    // Boolean values are stored as "true"/"false".
    public boolean getBoolean() {
        return Boolean.parseBoolean(value);
    }

    // Array values are stored joined by ';'.
    public String[] getArrayValue() {
        return value.split(";");
    }

    // A new list of the ';'-joined transport names on each call; an empty value gives an empty list.
    public List<TransportType> getTransportTypes() {
        List<TransportType> types = new ArrayList<>();
        for (String name : getArrayValue()) {
            if (!name.isEmpty()) {
                types.add(TransportType.valueOf(name));
            }
        }
        return types;
    }

    public int getIntValue() {
        return Integer.parseInt(value);
    }

    @Override
    public String toString() {
        return "Setting(code=" + code + ", value=" + value + ", type=" + type + ", values=" + values + ", group=" + group + ", position=" + position + ")";
    }
}
