/*
 * Gson type token that keeps the Map<DownloadType, ? extends String> generic type available at
 * runtime for parsing.
 */
package app.transport.updatedata;

import com.google.gson.reflect.TypeToken;

import app.stop.DownloadType;

import java.util.Map;

public final class RouteStatusMapType extends TypeToken<Map<DownloadType, ? extends String>> {
}
