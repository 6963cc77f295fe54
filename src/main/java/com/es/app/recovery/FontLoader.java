package com.es.app.recovery;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Loads the fonts in assets/fonts once and hands out the same Typeface afterwards
 */
public class FontLoader {

    private static final SparseArray<Typeface> typefaces = new SparseArray<>();

    /**
     * @param context context whose assets hold the font
     * @param font    font number: assets/fonts/font{number}.ttf
     * @return the font's Typeface
     */
    public static synchronized Typeface getTypeface(Context context, int font) {
        Typeface typeface = typefaces.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/font" + font + ".ttf");
            typefaces.put(font, typeface);
        }
        return typeface;
    }
}
