/*
 * Builds platform Typeface objects from font sources using the android.graphics.fonts Font and
 * FontFamily builders. Both family paths load each entry into a Font, skip entries whose loading
 * throws IOException, and collect the rest into one FontFamily. They then call getBestFont to
 * choose the member whose weight and slant sit closest to the requested style, and that member's
 * style becomes the typeface's style. Any other exception, including one caused by a null
 * argument, ends in a null result, while the base class's stream and font-lookup entry points are
 * replaced by methods that throw.
 */
package app.typeface;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import z.m_2;

public final class Api29TypefaceCompat extends TypefaceCompatBase {

    @Nullable
    @Override
    public Typeface createFromFontInfo(@NonNull Context context, @Nullable s.d_2.c_2 fontFamilyConfig, @NonNull Resources resources, int style) {
        try {
            s.d_2.d_3[] fonts = fontFamilyConfig.a;
            FontFamily.Builder fontBuilder = null;
            for (s.d_2.d_3 file : fonts) {
                try {
                    // Weight, slant (1 when the entry's flag is set, else 0), TTC index and
                    // variation settings come from the entry; an IOException here drops only this
                    // entry.
                    Font font = new Font.Builder(resources, file.f)
                            .setWeight(file.b)
                            .setSlant(file.c ? 1 : 0)
                            .setTtcIndex(file.e)
                            .setFontVariationSettings(file.d)
                            .build();
                    // The first font that loads seeds the family builder, because
                    // FontFamily.Builder takes one font at construction; later fonts are appended.
                    if (fontBuilder == null) {
                        fontBuilder = new FontFamily.Builder(font);
                    } else {
                        fontBuilder.addFont(font);
                    }
                } catch (IOException e) {
                    // Ignore input file.
                }
            }
            // Reached when the array is empty or every entry failed to load.
            if (fontBuilder == null) {
                return null;
            }

            FontFamily fontFamily = fontBuilder.build();
            Font bestFont = getBestFont(fontFamily, style);
            return new Typeface.CustomFallbackBuilder(fontFamily)
                    .setStyle(bestFont.getStyle())
                    .build();
        } catch (Exception e) {
            // Do nothing.
            return null;
        }
    }

    @Nullable
    @Override
    public Typeface createFromFontFamilies(@NonNull Context context, @Nullable m_2[] arr, int style) {
        final ContentResolver contentResolver = context.getContentResolver();

        try {
            FontFamily.Builder fontBuilder = null;
            for (m_2 entry : arr) {
                // try-with-resources closes the descriptor when the block ends; a null descriptor
                // skips the entry.
                try (ParcelFileDescriptor pfd =
                             contentResolver.openFileDescriptor(entry.a, "r", null)) {
                    if (pfd == null) {
                        continue;
                    }
                    Font font = new Font.Builder(pfd)
                            .setWeight(entry.c)
                            .setSlant(entry.d ? 1 : 0)
                            .setTtcIndex(entry.b)
                            .build();
                    if (fontBuilder == null) {
                        fontBuilder = new FontFamily.Builder(font);
                    } else {
                        fontBuilder.addFont(font);
                    }
                } catch (IOException e) {
                    // Ignore input file.
                }
            }
            if (fontBuilder == null) {
                return null;
            }

            FontFamily fontFamily = fontBuilder.build();
            Font bestFont = getBestFont(fontFamily, style);
            return new Typeface.CustomFallbackBuilder(fontFamily)
                    .setStyle(bestFont.getStyle())
                    .build();
        } catch (Exception e) {
            // Do nothing.
        }
        return null;
    }

    public Font getBestFont(@NonNull FontFamily fontFamily, int style) {
        // Maps the style flags to a target: BOLD gives weight 700, otherwise 400, and ITALIC
        // selects italic slant.
        int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        boolean italic = (style & Typeface.ITALIC) != 0;
        FontStyle desiredStyle = new FontStyle(weight, italic ? FontStyle.FONT_SLANT_ITALIC
                : FontStyle.FONT_SLANT_UPRIGHT);

        // Starts from index 0 and replaces the choice only with a strictly closer font, so ties go
        // to the earliest; the two builders above never pass an empty family.
        Font bestFont = fontFamily.getFont(0);
        int bestScore = styleDistance(desiredStyle, bestFont.getStyle());
        for (int i = 1; i < fontFamily.getSize(); ++i) {
            final Font candidate = fontFamily.getFont(i);
            int score = styleDistance(desiredStyle, candidate.getStyle());
            if (score < bestScore) {
                bestScore = score;
                bestFont = candidate;
            }
        }
        return bestFont;
    }

    public static int styleDistance(FontStyle a, FontStyle b) {
        // The weight gap counts in whole hundreds after integer division, plus 2 for a differing
        // slant: a 700 upright target scores 3+2=5 against a 400 italic font and 0 against a 750
        // upright one.
        return Math.abs(a.getWeight() - b.getWeight()) / 100 + (a.getSlant() == b.getSlant() ? 0 : 2);
    }

    @Override
    @Nullable
    public Typeface createFromInputStream(Context context, final InputStream is) {
        // Always throws; stream input is not supported by this class.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    @Nullable
    public Typeface createFromResourcesFontFile(Context context, Resources resources,
                                                int id, String path, int style) {
        try {
            // Loads one font from the resource id and builds a one-font family; the typeface takes
            // the font's own style, and any exception returns null.
            Font font = new Font.Builder(resources, id).build();
            FontFamily family = new FontFamily.Builder(font).build();
            return new Typeface.CustomFallbackBuilder(family).setStyle(font.getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    @NonNull
    public m_2 findFontInfo(@NonNull m_2[] families, int style) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
