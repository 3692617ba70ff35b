// Stand-in for the haibison wls library's toast service: shows the toasts at once.
package haibison.android.wls;

import android.content.Context;
import android.widget.Toast;

public class ToastsService {
    public static void a(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void b(Context context, int resId) {
        a(context, resId);
    }

    public static void c(Context context, int resId) {
        a(context, resId);
    }

    public static void d(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
