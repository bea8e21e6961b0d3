package com.bravoria.internet.speedmeter.vpn.free.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's default families (such as "SERIF") with a font from the assets, so
 * that every text using that family shows the app's font.
 */
public class TypefaceUtil {

    public static void setDefaultFont(Context context, String typefaceFieldName, String fontAssetName) {
        // This runs outside the try, so a missing asset throws to the caller.
        Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            // typefaceFieldName must name a static field of Typeface, such as "SERIF". A static
            // field is set with a null target.
            Field field = Typeface.class.getDeclaredField(typefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            // Any other failure is only logged, and the family keeps its old font.
            Log.e("TypefaceUtil", "Can not set " + typefaceFieldName + " to " + fontAssetName, e);
        }
    }
}
