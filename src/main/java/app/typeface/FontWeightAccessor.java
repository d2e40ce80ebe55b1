/*
 * Reads the weight and italic flag for findBestMatch by casting each item to m_2 and returning its
 * c and d fields; an item of any other type throws ClassCastException.
 */
package app.typeface;

import z.m_2;

public final class FontWeightAccessor implements TypefaceCompatBase.WeightItalicAccessor<Object> {
    @Override
    public int getWeight(Object item) {
        return ((m_2) item).c;
    }
    @Override
    public boolean isItalic(Object item) {
        return ((m_2) item).d;
    }
}
