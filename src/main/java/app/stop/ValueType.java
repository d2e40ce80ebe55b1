/*
 * Kinds of setting value; Setting.type says how the stored text is read.
 */
package app.stop;

public enum ValueType {
    BOOLEAN,
    NUMBER,
    ENUM,
    STRING,
    ARRAY
}
