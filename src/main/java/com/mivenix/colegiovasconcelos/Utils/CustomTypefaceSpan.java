/*
 * Sets the given typeface on the paint for both measuring and drawing, so the text width found
 * during layout matches the text that is drawn.
 */
package com.mivenix.colegiovasconcelos.Utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/** A TypefaceSpan that draws with a given Typeface (e.g. one loaded from assets). */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface newType;

    /**
     * family is handed to TypefaceSpan, but the overrides below never use it; only type decides
     * the font.
     */
    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        paint.setTypeface(tf);
    }
}
