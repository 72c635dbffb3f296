package androidx.tracing;

import android.app.NotificationChannel;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.webkit.TracingConfig;

import dalvik.system.DelegateLastClassLoader;

import java.util.Map;

/**
 * Each method wraps a single platform constructor or field write, so a caller names a newer
 * framework type only inside the method it actually invokes.
 */
public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static /* synthetic */ TracingConfig.Builder m() {
        return new TracingConfig.Builder();
    }

    public static /* synthetic */ DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    /**
     * Empty body: calling it has no effect and returns nothing.
     */
    public static /* synthetic */ void m_2() {
    }

    public static /* synthetic */ void m(EditorInfo editorInfo, String[] strArr) {
        // Stores the caller's array reference as given; a null array is assigned unchanged.
        editorInfo.contentMimeTypes = strArr;
    }
}
