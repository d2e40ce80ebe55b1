// Stand-in: androidx.annotation.RecentlyNonNull ships only in the Android SDK's android.jar (no Maven
// artifact, not in Robolectric's android-all). A marker with the same name and retention.
package androidx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface RecentlyNonNull {
}
