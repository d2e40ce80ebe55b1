/*
 * Gson type token that keeps the List<? extends String> generic type available at runtime for
 * parsing.
 */
package app.transport.updatedata;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListType extends TypeToken<List<? extends String>> {
}
