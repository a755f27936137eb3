/*
 * Thin wrappers over Context resources. getColor formats the color as eight lowercase hex digits,
 * such as ff336699, adds '#' and parses it back, so it returns the same ARGB int.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public final class ResourceUtils {

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    public static int getColor(Context context, int resId) {
        return Color.parseColor("#" + String.format("%08x", context.getResources().getColor(resId)));
    }

    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
