package com.sytebex.plugins.webview_browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Factory class for creating UI components used by the TV Web Browser.
 *
 * Provides factory methods for:
 * - Main WebView container
 * - WebView instances with TV-optimized settings
 * - Loading screen overlay (initial page navigation)
 * - Navigation spinner (subsequent navigations)
 * - Page load progress bar
 * - Back button hint overlay
 * - Virtual cursor (mouse emulation)
 * - Ripple effect (click feedback)
 */
public class BrowserUIFactory {

    private static final String TAG = "CustomLog.WebViewBrowserPlugin.BrowserUIFactory";

    // ==================== Interfaces ====================

    /**
     * Interface for intercepting key events before the WebView receives them.
     */
    public interface KeyEventInterceptor {
        /**
         * Called when a key event occurs.
         *
         * @param event The key event
         * @return true if the event was handled and should not be passed to the WebView
         */
        boolean onKeyEvent(KeyEvent event);
    }

    /**
     * Custom FrameLayout that can intercept key events before children receive them.
     */
    public static class InterceptableFrameLayout extends FrameLayout {
        /**
         * With no interceptor set, key events go straight to the children as in a plain
         * FrameLayout.
         */
        private KeyEventInterceptor interceptor;

        public InterceptableFrameLayout(Context context) {
            super(context);
        }

        /**
         * Set a key event interceptor.
         *
         * @param interceptor The interceptor
         */
        public void setInterceptor(KeyEventInterceptor interceptor) {
            this.interceptor = interceptor;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Forward to interceptor first
            if (interceptor != null && interceptor.onKeyEvent(event)) {
                return true; // Event handled, don't pass to children
            }
            return super.dispatchKeyEvent(event);
        }
    }

    // ==================== Main Container ====================

    /**
     * Create the main FrameLayout container for the WebView dialog.
     * This is a full-screen FrameLayout that receives all key events.
     *
     * @param context Application context
     * @return FrameLayout container, initially hidden
     */
    public static FrameLayout createContainer(Context context) {
        // A null context yields null instead of throwing, and every factory method here follows
        // the same rule, so callers must null-check the result.
        if (context == null) {
            return null;
        }

        // The container is built as an InterceptableFrameLayout but returned as a plain
        // FrameLayout, so callers must cast it back to set an interceptor. It starts GONE and
        // transparent, so nothing shows until the caller makes it visible.
        InterceptableFrameLayout container = new InterceptableFrameLayout(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        );
        container.setLayoutParams(params);

        container.setBackgroundColor(Color.TRANSPARENT);
        container.setVisibility(View.GONE);

        return container;
    }

    /**
     * Create a WebView with TV-optimized settings.
     *
     * @param context Application context
     * @return Configured WebView instance
     */
    public static WebView createWebView(Context context) {
        if (context == null) {
            return null;
        }

        WebView webView = new WebView(context);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Compatibility mode lets some insecure subresources load on HTTPS pages, which strict
        // mode would block.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A white background matches the loading screen, so the swap between the two does not
        // flash.
        webView.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        );
        webView.setLayoutParams(webViewParams);
        webView.setVisibility(View.VISIBLE);

        return webView;
    }

    /**
     * Create the full-screen loading screen overlay.
     * Shows a white background with a centered blue spinner.
     * Used for initial page navigation.
     *
     * @param context Application context
     * @return FrameLayout containing the loading screen with centered spinner
     */
    public static FrameLayout createLoadingScreen(Context context) {
        if (context == null) {
            return null;
        }

        // Create full-screen container
        FrameLayout loadingContainer = new FrameLayout(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        );
        loadingContainer.setLayoutParams(params);

        // White background to cover WebView content
        loadingContainer.setBackgroundColor(Color.WHITE);
        // The white overlay only hides the WebView while it is VISIBLE, and it must be added above
        // the WebView to cover it.
        loadingContainer.setVisibility(View.GONE); // Hidden initially

        // Create centered spinner
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#2b7fff")));
        spinner.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);

        FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        spinnerParams.gravity = android.view.Gravity.CENTER;
        loadingContainer.addView(spinner, spinnerParams);

        return loadingContainer;
    }

    /**
     * Create the navigation spinner for subsequent page loads.
     * A small, unobtrusive blue spinner shown in the top-right corner.
     *
     * @param context Application context
     * @return ProgressBar (small circular spinner) positioned at top-right
     */
    public static ProgressBar createNavigationSpinner(Context context) {
        if (context == null) {
            return null;
        }

        // Use the small style for a compact spinner
        ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#2b7fff")));
        spinner.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Position at top-right corner with margin
        params.gravity = Gravity.TOP | Gravity.END;
        // The margins are raw pixels, not dp, so the gap shrinks visually on denser screens.
        params.topMargin = 32;
        params.rightMargin = 32;
        spinner.setLayoutParams(params);

        spinner.setVisibility(View.GONE); // Hidden initially

        return spinner;
    }

    /**
     * Create a thin horizontal blue progress bar shown along the top edge.
     *
     * @param context Application context
     * @return Horizontal ProgressBar, initially hidden
     */
    public static ProgressBar createPageLoadProgressBar(Context context) {
        if (context == null) {
            return null;
        }

        ProgressBar progressBar = new ProgressBar(context,
            null,
            android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#2b7fff")));
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#2b7fff")));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            8
        );
        params.gravity = Gravity.TOP;
        progressBar.setLayoutParams(params);

        progressBar.setVisibility(View.GONE);

        return progressBar;
    }

    /**
     * Create the back button hint overlay.
     * Shows a small text indicator on the screen with the back button instruction.
     * Uses larger padding on high-resolution displays.
     *
     * @param context Application context
     * @param text Text to display
     * @param screenHeight Screen height in pixels for resolution-based sizing
     * @return TextView configured as back button hint
     */
    public static TextView createBackButtonHint(Context context, String text, int screenHeight) {
        if (context == null) {
            return null;
        }

        TextView hint = new TextView(context);
        hint.setText(text);

        // Yellow background
        hint.setBackgroundColor(Color.parseColor("#fcc800"));

        // Black text
        hint.setTextColor(Color.BLACK);

        // Padding depends on display resolution
        if (screenHeight >= 2160) { // 4K display
            // The bottom padding is 8 while the top is 6, unlike the symmetric lower tiers.
            hint.setPadding(14, 6, 14, 8);
        } else if (screenHeight >= 1080) { // Full HD display
            hint.setPadding(10, 4, 10, 4);
        } else { // HD or lower
            hint.setPadding(6, 2, 6, 2);
        }

        // Use SP for text size
        hint.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 10);

        // Position at bottom-right corner
        // MUST use FrameLayout.LayoutParams to match FrameLayout parent!
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Use Gravity.BOTTOM | Gravity.END for bottom-right positioning
        // END is the start/end-aware version of RIGHT (supports RTL)
        params.gravity = Gravity.BOTTOM | Gravity.END;

        // Zero margins to touch the screen edges
        params.rightMargin = 0;
        // rightMargin has no effect on the END edge in a right-to-left layout, but with zero on
        // both sides the result is the same.
        params.bottomMargin = 0;

        hint.setLayoutParams(params);

        // Initially hidden
        hint.setVisibility(View.GONE);

        return hint;
    }

    /**
     * Create the virtual mouse cursor (arrow shape).
     * Similar to a typical desktop mouse pointer with white fill and black outline.
     *
     * @param context Application context
     * @return View representing the cursor arrow
     */
    public static View createCursor(Context context) {
        if (context == null) {
            return null;
        }

        View cursor = new View(context);

        // Get display metrics for scaling the cursor
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float density = metrics.density;

        // Create arrow cursor drawable with white fill and black outline
        ShapeDrawable cursorDrawable = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                // Draw white arrow body
                Path whitePath = new Path();

                // Arrow pointing top-left (like standard mouse cursor), scaled by density
                whitePath.moveTo(0, 0);                       // Top point
                // Every point is multiplied by density, so on a density of 2.0 the tip-to-bottom
                // point sits 76 px down. The path stays inside the 28 by 44 dp drawable, leaving
                // room for the 1.5 dp shadow offset and half the stroke.
                whitePath.lineTo(0, 32 * density);            // Left edge down
                whitePath.lineTo(8 * density, 24 * density);  // Inner corner
                whitePath.lineTo(14 * density, 38 * density); // Bottom point
                whitePath.lineTo(19 * density, 36 * density); // Bottom right
                whitePath.lineTo(13 * density, 22 * density); // Inner corner
                whitePath.lineTo(22 * density, 22 * density); // Right point
                whitePath.close();

                // Fill with white
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                // The shadow is cleared after the fill so the outline stroke does not draw a
                // second shadow. The same Paint is reused on every draw, so leftover state would
                // build up.
                paint.setShadowLayer(3 * density, 1.5f * density, 1.5f * density, Color.BLACK);
                canvas.drawPath(whitePath, paint);
                paint.clearShadowLayer();

                // Draw black outline
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                canvas.drawPath(whitePath, paint);
            }
        });

        // The int casts truncate, so a density of 1.5 gives 42 by 66 px.
        final int cursorWidth = (int)(28 * density);
        final int cursorHeight = (int)(44 * density);

        cursorDrawable.setIntrinsicWidth(cursorWidth);
        cursorDrawable.setIntrinsicHeight(cursorHeight);
        cursor.setBackground(cursorDrawable);

        // View is slightly larger than the drawable
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            (int) (32 * density),
            (int) (48 * density)
        );
        // Anchored at TOP|START, the arrow tip is the view origin, so callers can place the cursor
        // by translating it to the pointer coordinates.
        params.gravity = Gravity.TOP | Gravity.START;
        cursor.setLayoutParams(params);

        // Non-clickable and non-focusable so the overlay never takes D-pad focus or touches away
        // from the WebView.
        cursor.setClickable(false);
        cursor.setFocusable(false);

        // Add elevation for shadow effect
        cursor.setElevation(10f);
        // Elevation plus translationZ gives Z 20, which draws above the ripple at 8 in the same
        // FrameLayout.
        cursor.setTranslationZ(10f);

        // Initially hidden
        cursor.setVisibility(View.GONE);

        return cursor;
    }

    /**
     * Show ripple effect at the given position.
     *
     * @param context Application context
     * @param container Container to add ripple effect to
     * @param x X coordinate for the ripple center
     * @param y Y coordinate for the ripple center
     */
    public static void showRippleEffect(Context context, ViewGroup container, float x, float y) {
        if (context == null || container == null) {
            return;
        }

        // Create ripple view
        View rippleView = new View(context);

        // Create circular shape with yellow color
        ShapeDrawable rippleDrawable = new ShapeDrawable(new OvalShape());
        rippleDrawable.getPaint().setColor(Color.parseColor("#80FFEB3B")); // Semi-transparent yellow
        rippleView.setBackground(rippleDrawable);

        // Set size
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
            context.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams rippleParams = new FrameLayout.LayoutParams(size, size);

        // Position at click location
        rippleParams.leftMargin = (int) (x - size / 2);
        rippleParams.topMargin = (int) (y - size / 2);
        rippleView.setLayoutParams(rippleParams);

        // High elevation to be on top
        rippleView.setElevation(8f);

        container.addView(rippleView);

        // Animate ripple expansion and fade out
        ObjectAnimator scaleXRipple = ObjectAnimator.ofFloat(rippleView, "scaleX", 0f, 2.5f);
        // Scaling runs from 0 to 2.5 about the view's centre, so the ripple grows to 100 dp
        // across.
        ObjectAnimator scaleYRipple = ObjectAnimator.ofFloat(rippleView, "scaleY", 0f, 2.5f);
        ObjectAnimator alphaRipple = ObjectAnimator.ofFloat(rippleView, "alpha", 1f, 0f);

        AnimatorSet rippleAnim = new AnimatorSet();
        rippleAnim.playTogether(scaleXRipple, scaleYRipple, alphaRipple);
        rippleAnim.setDuration(400);
        rippleAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        rippleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is removed when the animation ends, so repeated clicks do not pile up
                // views. It relies on onAnimationEnd firing, which also happens when the set is
                // cancelled.
                container.removeView(rippleView);
            }
        });

        rippleAnim.start();
    }
}
