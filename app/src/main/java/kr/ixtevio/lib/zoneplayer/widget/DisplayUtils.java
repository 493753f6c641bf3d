package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

public class DisplayUtils {
    private DisplayUtils() {
        // It is intentional to keep this class as the private constructor
    }
    public static int dpToPx(Context context, int dp){
        return Math.round(dp * getDensity(context));
    }
    public static int pxToDp(Context context, int px){
        return Math.round(px / getDensity(context));
    }

    public static Bitmap drawableToBitmap(androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawable) {
        // The bitmap takes the drawable's intrinsic size, and the bounds are set so the drawable
        // fills it.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
    private static float getDensity(Context context){
        // This uses the logical display density. For example, a densityDpi of 320 gives 2.0,
        // so dpToPx(16) returns 32.
        return context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
    }
}
