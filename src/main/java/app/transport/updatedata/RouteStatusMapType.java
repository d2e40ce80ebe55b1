package app.transport.updatedata;

import app.stop.DownloadType;

import java.util.Map;

/**
 * Exists only to record Map<DownloadType, String> as its superclass's type argument, which
 * reflection can read.
 */
public final class RouteStatusMapType extends c5.a_2<Map<DownloadType, ? extends String>> {
}
