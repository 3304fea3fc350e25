/*
 * Converts density-independent pixels into screen pixels using the context's display metrics,
 * dropping any fractional part.
 */
package biz.valnonix.temp.activesuspensioncontrol.utils.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ViewUtils {
    public static int dip2px(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

}
