/*
 * Base typeface helper whose stream and resource paths copy the font bytes into a temp file in the
 * cache directory, load it with Typeface.createFromFile and delete the file afterwards.
 * findBestMatch scores candidates through a WeightItalicAccessor, and findFontInfo applies it to
 * m_2 arrays via FontWeightAccessor. The two font-family methods throw in this class, so callers
 * rely on a subclass that overrides them.
 */
package app.typeface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import z.m_2;

public class TypefaceCompatBase {
    @SuppressLint("BanConcurrentHashMap")
    public ConcurrentHashMap<Long, s.d_2.c_2> fontCache = new ConcurrentHashMap<>();

    public interface WeightItalicAccessor<T> {
        int getWeight(T obj);

        boolean isItalic(T obj);

    }

    /**
     * The target weight is 400 or 700 by the BOLD flag; the score doubles the weight gap and adds
     * 1 for an italic mismatch, so for bold upright a 700 italic font (1) beats a 400 upright one
     * (600). Ties keep the earlier font, and an empty array returns null.
     */
    public static <T> T findBestMatch(@NonNull final T[] fonts, int style,
                                      @NonNull WeightItalicAccessor<T> accessor) {
        int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean targetItalic = (style & Typeface.ITALIC) != 0;

        int bestScore = Integer.MAX_VALUE;
        T bestFont = null;
        for (final T font : fonts) {
            int score =
                    Math.abs(accessor.getWeight(font) - targetWeight) * 2
                            + (accessor.isItalic(font) == targetItalic ? 0 : 1);

            if (bestFont == null || bestScore > score) {
                bestFont = font;
                bestScore = score;
            }
        }
        return bestFont;
    }

    @Nullable
    public Typeface createFromFontInfo(@NonNull Context context,
                                       @Nullable s.d_2.c_2 fontFamilyConfig,
                                       @NonNull Resources resources, int style) {
        // throw null raises NullPointerException; Api29TypefaceCompat overrides this method.
        throw null;
    }

    @Nullable
    public Typeface createFromFontFamilies(@NonNull Context context, @Nullable m_2[] arr, int style) {
        throw null;
    }

    /**
     * Create a typeface object given an input stream.
     */
    @Nullable
    public Typeface createFromInputStream(Context context, final InputStream is) {
        // Returns null when there is no cache directory or no free temp name.
        final File tmpFile = TypefaceCompatUtil.createTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.writeStreamToFile(tmpFile, is)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            // There was an error while reading the file. Return null.
            return null;
        } finally {
            // Runs on every exit, including the early null return after a failed copy, so the temp
            // file is deleted on each path.
            tmpFile.delete();
        }
    }

    @Nullable
    public Typeface createFromResourcesFontFile(Context context, Resources resources,
                                                int id, String path, int style) {
        final File tmpFile = TypefaceCompatUtil.createTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.writeResourceToFile(tmpFile, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            // There was an error while reading the file. Return null.
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    /**
     * Find the best matching font.
     *
     * @param families candidate fonts.
     * @param style    desired font style.
     * @return The best font out of the given ones.
     */
    @NonNull
    public m_2 findFontInfo(@NonNull m_2[] families, int style) {
        // The accessor is typed on Object, so findBestMatch returns Object and the result is cast
        // to m_2.
        return (m_2) findBestMatch(families, style, new FontWeightAccessor());
    }
}
