package app.transport.updatedata;

import java.util.List;

/**
 * Exists only to record List<String> as its superclass's type argument, which reflection can read.
 */
public final class StringListType extends c5.a_2<List<? extends String>> {
}
