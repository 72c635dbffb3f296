/*
 * Hosts a second WebView, shown as a positioned overlay above a root view, and turns D-pad keys
 * into a mouse-style cursor that can hover, click and scroll the page. setupUI must run first: it
 * builds the container, WebView, overlays and cursor on the UI thread, and the other methods
 * null-check those fields until then. open sizes the container and hands the text to loadUrl,
 * which turns it into an http(s) address or a search URL. Each navigation request is held as the
 * one pending PluginCall; the WebViewClient resolves it when the page finishes, rejects it on a
 * main-frame error, or a newer navigation rejects it first. Key events caught by the container
 * drive the cursor loop, and page, error and download events go out through BrowserEventCallback.
 */
package com.sytebex.plugins.webview_browser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Patterns;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.net.URLEncoder;

public class BrowserController {

    private static final String TAG = "CustomLog.WebViewBrowserPlugin.BrowserController";

    // --- Constants and Core Components ---
    private final Activity activity;
    private final Context context;
    private final BrowserEventCallback eventCallback;
    /**
     * Bound to the main looper, so the cursor loop and the delayed focus request in
     * handleBackButton run on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Text for the back-button hint. setupUI reads it when it creates the hint, and open replaces
     * it and updates the hint's text.
     */
    private String backMessage = "Press back to exit focus"; // A sensible default

    // --- UI and View References ---
    private WebView externalWebView;
    /**
     * The views stay null until the runnable posted by setupUI has run, which is why almost every
     * method checks them first.
     */
    private FrameLayout externalWebViewContainer;
    private FrameLayout loadingScreen;
    private ProgressBar navigationSpinner;
    private ProgressBar pageLoadProgressBar;
    private View cursorView;

    // --- State Management ---
    private boolean isExternalWebViewFocused = false;
    /**
     * At most one navigation call is outstanding. handleNewNavigationCall replaces it, and
     * onPageFinished or a main-frame onReceivedError settles it and clears it.
     */
    private PluginCall pendingNavigationCall = null;
    /**
     * Wall-clock time of the last download event sent, used to drop repeat triggers that arrive
     * within 1000 ms. It is volatile because it is read and written from the download listener.
     */
    private volatile long lastDownloadNotifyTime = 0;
    /**
     * Cursor position in WebView pixels. The same values place the cursor view and serve as the
     * coordinates of the synthetic hover and touch events.
     */
    private float cursorX = 0f;
    private float cursorY = 0f;
    /**
     * Set once the cursor has been centred. The focus listener and handleDpadMovement centre it
     * only while this is false, while loadUrl centres it again on every load.
     */
    private boolean isCursorInitialized = false;
    private TextView backButtonHint;

    // --- Movement & Scrolling Constants (D-pad mouse emulation) ---
    private float currentSpeed = 0f;
    private float directionX = 0f;
    private float directionY = 0f;
    private boolean isMoving = false;
    private long lastDpadInputTime = 0;
    /**
     * With these values the speed rises from 2 by 1.5 on each frame (3.5, 5.0, ...) and is capped
     * at 25 on the 16th frame, about 256 ms into a held key.
     */
    private final float INITIAL_SPEED = 2.0f;
    private final float MAX_SPEED = 25.0f;
    private final float ACCELERATION = 1.5f;
    /**
     * A held D-pad key must repeat within this window, or the next frame of the loop stops the
     * movement.
     */
    private final long INPUT_TIMEOUT_MS = 100;
    private final int SCROLL_SPEED = 100;    // pixels per key press
    /**
     * Edge zone for auto-scroll. On a 1920 px wide view, moving right with the cursor past x =
     * 1860 scrolls the page.
     */
    private final int SCROLL_THRESHOLD = 60; // pixels from the edge to trigger auto-scroll

    // --- Lifecycle Methods ---

    public BrowserController(Activity activity, Context context, BrowserEventCallback eventCallback) {
        // Only stores its arguments. No views exist until setupUI is called.
        this.activity = activity;
        this.context = context;
        this.eventCallback = eventCallback;
    }

    /**
     * Returns without doing anything when the activity or root is null. Otherwise it builds and
     * wires every view on the UI thread, so the fields are set only after that runnable has run.
     */
    public void setupUI(final ViewGroup rootView) {
        if (activity == null || rootView == null) {
            Log.e(TAG, "setupUI: Activity or RootView is null.");
            return;
        }
        activity.runOnUiThread(() -> {
            Log.d(TAG, "setupUI: Setting up external WebView UI.");

            // Create all UI components using the factory
            externalWebViewContainer = BrowserUIFactory.createContainer(context);
            externalWebView = BrowserUIFactory.createWebView(context);
            loadingScreen = BrowserUIFactory.createLoadingScreen(context);
            navigationSpinner = BrowserUIFactory.createNavigationSpinner(context);
            pageLoadProgressBar = BrowserUIFactory.createPageLoadProgressBar(context);
            cursorView = BrowserUIFactory.createCursor(context);

            // The full screen height is passed to the factory so that it can size or place the
            // hint.
            int screenH = context.getResources().getDisplayMetrics().heightPixels;
            backButtonHint = BrowserUIFactory.createBackButtonHint(context, backMessage, screenH);

            // Clients and listeners are attached before the WebView is added to the container, so
            // the first load already reports progress, errors and focus changes.
            setupWebViewClients(externalWebView);
            setupDownloadListener(externalWebView);
            setupFocusListener(externalWebView);

            // --- INTERCEPTOR SETUP ---
            // The key listener is on the CONTAINER, not the WebView.
            // This allows us to consume events before the WebView or system sees them.
            if (externalWebViewContainer instanceof BrowserUIFactory.InterceptableFrameLayout) {
                ((BrowserUIFactory.InterceptableFrameLayout) externalWebViewContainer).setInterceptor(event -> {
                    // The interceptor sees both ACTION_DOWN and ACTION_UP. Keys it handles act
                    // only on down, but both are consumed so the WebView never gets a half press.
                    boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
                    int keyCode = event.getKeyCode();

                    // 1. Handle Mouse Mode (D-Pad)
                    if (isDpadKey(keyCode)) {
                        // A held key sends repeated ACTION_DOWN events, and each one refreshes the
                        // timestamp that keeps the cursor loop alive.
                        if (isDown) handleDpadMovement(keyCode);
                        return true; // Consume event so WebView doesn't scroll
                    }
                    // 2. Handle Mouse Click
                    else if (isConfirmKey(keyCode)) {
                        if (isDown) simulateClick();
                        return true; // Consume event
                    }
                    // 3. Handle Scroll (Page Up/Down)
                    else if (isScrollKey(keyCode)) {
                        if (isDown) handleScrollKey(keyCode);
                        return true; // Consume event
                    }

                    return false; // Allow other keys (like Back/Home) to pass through
                });
            } else {
                Log.e(TAG, "Container is not InterceptableFrameLayout! Mouse keys may fail.");
            }

            // Children draw in the order they are added, so the cursor, added last, sits above the
            // page, the overlays and the hint.
            externalWebViewContainer.addView(externalWebView);
            externalWebViewContainer.addView(loadingScreen);
            externalWebViewContainer.addView(navigationSpinner);
            externalWebViewContainer.addView(pageLoadProgressBar);
            externalWebViewContainer.addView(backButtonHint);
            externalWebViewContainer.addView(cursorView);

            // open and updateDimensions cast the container's layout params to
            // FrameLayout.LayoutParams, so the root view is expected to hand out that type.
            rootView.addView(externalWebViewContainer);
            Log.d(TAG, "setupUI: External WebView UI setup complete.");
        });
    }

    /**
     * Shows the focused state: a coloured border made of background colour plus padding, the back
     * hint and the cursor. It also records focus for the key and back handling.
     */
    private void setupFocusListener(View webViewToFocus) {
        webViewToFocus.setOnFocusChangeListener((v, hasFocus) -> {
            // 1. Calculate Realistic Border Thickness
            int screenH = v.getResources().getDisplayMetrics().heightPixels;
            int borderPx;

            // Adjust thickness based on screen height (resolution) to keep it visually consistent
            if (screenH >= 2160) {
                borderPx = 8; // 4K
            } else if (screenH >= 1080) {
                borderPx = 6; // Full HD
            } else {
                borderPx = 4; // HD / Small
            }
            // -------------------------------------------------------

            isExternalWebViewFocused = hasFocus;
            if (hasFocus) {
                Log.d(TAG, "External WebView GAINED focus.");

                if (externalWebViewContainer != null) {
                    externalWebViewContainer.setBackgroundColor(Color.parseColor("#fcc800"));
                    // The padding shrinks the WebView inside the container, so the container's
                    // background shows as a frame around it.
                    externalWebViewContainer.setPadding(borderPx, borderPx, borderPx, borderPx);
                }

                if (backButtonHint != null) {
                    backButtonHint.setVisibility(View.VISIBLE);
                }

                v.setFocusable(true);
                v.setFocusableInTouchMode(true);

                if (cursorView != null) {
                    cursorView.setVisibility(View.VISIBLE);
                    cursorView.bringToFront();
                    // On a 1920x1080 WebView the cursor starts at (960, 540). It is not moved when
                    // focus comes back later.
                    if (!isCursorInitialized) {
                        int w = externalWebView.getWidth();
                        int h = externalWebView.getHeight();
                        // Before layout the WebView reports 0 x 0, so the display size is used
                        // instead.
                        if (w <= 0 || h <= 0) {
                            android.util.DisplayMetrics m = context.getResources().getDisplayMetrics();
                            w = m.widthPixels;
                            h = m.heightPixels;
                        }
                        cursorX = w / 2.0f;
                        cursorY = h / 2.0f;
                        cursorView.setX(cursorX);
                        cursorView.setY(cursorY);
                        isCursorInitialized = true;
                    }
                }
            } else {
                Log.d(TAG, "External WebView LOST focus.");

                if (externalWebViewContainer != null) {
                    externalWebViewContainer.setBackgroundColor(Color.TRANSPARENT);
                    externalWebViewContainer.setPadding(0, 0, 0, 0);
                }

                if (backButtonHint != null) {
                    backButtonHint.setVisibility(View.GONE);
                }
                if (cursorView != null) {
                    cursorView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Page Up and Channel Up scroll up by 500 px. Every other key reaching this method (Page Down
     * and Channel Down, by way of isScrollKey) scrolls down.
     */
    private void handleScrollKey(int keyCode) {
        // Scrolls the WebView by a fixed 500 px without moving the cursor.
        if (externalWebView == null) return;
        // Simple direct scroll (browser style)
        if (keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            externalWebView.scrollBy(0, -500);
        } else { // Page Down
            externalWebView.scrollBy(0, 500);
        }
    }

    /**
     * Does nothing unless the WebView has focus. It shows and centres the cursor if needed,
     * refreshes the input time, starts the frame loop if it is idle and sets a single-axis
     * direction.
     */
    private void handleDpadMovement(int keyCode) {
        if (!isExternalWebViewFocused) return;
        if (cursorView.getVisibility() != View.VISIBLE) {
            cursorView.setVisibility(View.VISIBLE);
            cursorView.bringToFront();
        }
        if (!isCursorInitialized) {
            int w = externalWebView.getWidth();
            int h = externalWebView.getHeight();
            // safety defaults if not yet laid out
            if (w <= 0 || h <= 0) {
                android.util.DisplayMetrics m = context.getResources().getDisplayMetrics();
                w = m.widthPixels;
                h = m.heightPixels;
            }
            cursorX = w / 2f;
            cursorY = h / 2f;
            cursorView.setX(cursorX);
            cursorView.setY(cursorY);
            isCursorInitialized = true;
        }
        // Uptime clock, the same one movementRunnable compares against, so the two are not
        // affected by wall-clock changes.
        lastDpadInputTime = SystemClock.uptimeMillis();

        // Only one loop is posted at a time. A key pressed while moving just changes the
        // direction, and the loop keeps its current speed.
        if (!isMoving) {
            isMoving = true;
            currentSpeed = INITIAL_SPEED;
            uiHandler.post(movementRunnable);
        }
        // Each key sets one axis and zeroes the other, so the newest key wins and the cursor
        // cannot move diagonally.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                directionY = -1f;
                directionX = 0f;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                directionY = 1f;
                directionX = 0f;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                directionX = -1f;
                directionY = 0f;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                directionX = 1f;
                directionY = 0f;
                break;
        }
    }

    /**
     * Runs once a frame on the main handler while isMoving is true. It stops itself after the
     * input timeout, and hide also cancels it.
     */
    private final Runnable movementRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isMoving) return;

            // Stop moving if no input for a short while
            if (SystemClock.uptimeMillis() - lastDpadInputTime > INPUT_TIMEOUT_MS) {
                isMoving = false;
                directionX = directionY = 0f;
                currentSpeed = INITIAL_SPEED; // reset for next time
                return;
            }

            // Accelerate
            if (currentSpeed < MAX_SPEED) {
                currentSpeed += ACCELERATION;
                if (currentSpeed > MAX_SPEED) currentSpeed = MAX_SPEED;
            }

            // Move cursor
            cursorX += directionX * currentSpeed;
            cursorY += directionY * currentSpeed;

            // Apply bounds / auto-scroll
            applyBoundsAndScroll();

            // Move the cursor view to the new position
            if (cursorView != null) {
                cursorView.setX(cursorX);
                cursorView.setY(cursorY);
            }

            // Send a hover event so the page reacts to the pointer
            simulateHover();

            // Continue ~60fps
            uiHandler.postDelayed(this, 16);
        }
    };

    private boolean isScrollKey(int keyCode) {
        // Channel Up/Down act as scroll keys on TV remotes
        return keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_PAGE_DOWN ||
                keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN;
    }

    /**
     * Scrolls the page only when the cursor is inside the edge zone and moving toward that edge,
     * then clamps the cursor to [0, width] and [0, height].
     */
    private void applyBoundsAndScroll() {
        if (externalWebView == null) return;

        // Use the web view's current size (fallback to display metrics)
        int viewW = externalWebView.getWidth();
        int viewH = externalWebView.getHeight();
        if (viewW <= 0) viewW = context.getResources().getDisplayMetrics().widthPixels;
        if (viewH <= 0) viewH = context.getResources().getDisplayMetrics().heightPixels;

        // How aggressive the auto-scroll is (based on current speed)
        int scrollAmount = Math.max(10, (int) currentSpeed);

        // Auto-scroll: if cursor is near edges, nudge the page in that direction.
        if (cursorX < SCROLL_THRESHOLD && directionX < 0) {
            externalWebView.scrollBy(-scrollAmount, 0);
        } else if (cursorX > viewW - SCROLL_THRESHOLD && directionX > 0) {
            externalWebView.scrollBy(scrollAmount, 0);
        }

        if (cursorY < SCROLL_THRESHOLD && directionY < 0) {
            externalWebView.scrollBy(0, -scrollAmount);
        } else if (cursorY > viewH - SCROLL_THRESHOLD && directionY > 0) {
            externalWebView.scrollBy(0, scrollAmount);
        }

        // Keep cursor inside the view
        cursorX = Math.max(0, Math.min(viewW, cursorX));
        cursorY = Math.max(0, Math.min(viewH, cursorY));
    }

    /**
     * Builds a hover-move event at the cursor position, marks it as mouse input and dispatches it
     * to the WebView. The event is recycled after dispatch in either case.
     */
    private void simulateHover() {
        long now = SystemClock.uptimeMillis();
        MotionEvent hover = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, cursorX, cursorY, 0);

        // Tell the MotionEvent it comes from a mouse.
        hover.setSource(InputDevice.SOURCE_MOUSE);

        if (externalWebView != null) {
            externalWebView.dispatchGenericMotionEvent(hover);
        }

        hover.recycle();
    }

    /**
     * Plays a ripple and a shrink-and-restore cursor animation (100 ms each way), then dispatches
     * a touch down and up at the cursor position so the WebView handles the tap as its own.
     */
    private void simulateClick() {
        long now = SystemClock.uptimeMillis();
        if (externalWebViewContainer != null) {
            BrowserUIFactory.showRippleEffect(context, externalWebViewContainer, cursorX, cursorY);
        }
        // --- Visual Cursor Animation ---
        View c = cursorView;
        c.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).withEndAction(() ->
                c.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        ).start();

        // --- Synthesize a Touch Event ---
        // Simulate a finger tap at the cursor position so the WebView runs its own click handling.

        if (externalWebView != null) {
            // ACTION_DOWN (0): User "touches" the screen
            MotionEvent downEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cursorX, cursorY, 0);
            externalWebView.dispatchTouchEvent(downEvent);
            downEvent.recycle();

            // ACTION_UP (1): User "lifts" finger (50ms later)
            MotionEvent upEvent = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cursorX, cursorY, 0);
            externalWebView.dispatchTouchEvent(upEvent);
            upEvent.recycle();
        }
    }

    /**
     * An empty or null URL clears and hides the browser and resolves at once. Otherwise it updates
     * the hint, registers the call, places and sizes the container, and loads the URL.
     */
    public void open(String url, String back, int t, int l, int w, int h, final PluginCall call) {
        Log.d(TAG, "open called. Params -> URL: " + url + ", Top: " + t + ", Left: " + l + ", Width: " + w + ", Height: " + h);
        if (url == null || url.isEmpty()) {
            Log.d(TAG, "open: URL is empty. Hiding browser.");
            hide();
            activity.runOnUiThread(() -> {
                if (externalWebView != null) {
                    // The empty document replaces the page, and the history is cleared afterwards.
                    externalWebView.loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "utf-8", null);
                    externalWebView.clearHistory();
                }
            });
            // The call is resolved here and never registered as pending, so no page event settles
            // it.
            call.resolve();
            return;
        }

        this.backMessage = back;
        if (backButtonHint != null) {
            activity.runOnUiThread(() -> backButtonHint.setText(back));
        }

        // Registered before the load starts, so the onPageFinished for this load resolves this
        // call and any earlier call is rejected.
        handleNewNavigationCall(call);

        activity.runOnUiThread(() -> {
            if (externalWebViewContainer != null) {
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) externalWebViewContainer.getLayoutParams();
                p.topMargin = t;
                p.leftMargin = l;
                // A width or height of 0 or less means match parent. For example, w = 0 fills the
                // parent's width.
                p.width = (w > 0 ? w : ViewGroup.LayoutParams.MATCH_PARENT);
                p.height = (h > 0 ? h : ViewGroup.LayoutParams.MATCH_PARENT);
                externalWebViewContainer.setLayoutParams(p);
                externalWebViewContainer.setVisibility(View.VISIBLE);
            }
        });
        loadUrl(url);
    }

    private void loadUrl(String url) {
        String processed = url.trim();
        String finalUrl;

        // 1. If it's already a full URL (e.g., "https://apple.com"), load it directly.
        if (URLUtil.isHttpUrl(processed) || URLUtil.isHttpsUrl(processed)) {
            finalUrl = processed;
            Log.d(TAG, "loadUrl: Loading full URL: " + finalUrl);
        }
        // 2. If it looks like a domain (e.g., "apple.com" or "192.168.1.1"), add https.
        else if (Patterns.DOMAIN_NAME.matcher(processed).matches()
                || Patterns.IP_ADDRESS.matcher(processed).matches()
                || processed.equalsIgnoreCase("localhost")
                || (processed.contains(".") && !processed.contains(" ") && !processed.startsWith("about:"))) {
            finalUrl = "https://" + processed;
        }
        // 3. Otherwise, it's a search query (e.g., "apple vision pro").
        else {
            try {
                // Use DuckDuckGo as a privacy-focused default search engine.
                String encodedQuery = URLEncoder.encode(processed, "UTF-8");
                finalUrl = "https://duckduckgo.com/?q=" + encodedQuery;
            } catch (java.io.UnsupportedEncodingException e) {
                Log.e(TAG, "loadUrl: Failed to encode search.", e);
                // Rejects the call that open registered. Nothing is shown and the WebView is not
                // touched.
                if (pendingNavigationCall != null) pendingNavigationCall.reject("Encoding error");
                return;
            }
        }

        activity.runOnUiThread(() -> {
            // Show loading screen and container
            if (loadingScreen != null) loadingScreen.setVisibility(View.VISIBLE);
            if (externalWebViewContainer != null) externalWebViewContainer.setVisibility(View.VISIBLE);

            if (externalWebView != null) {
                externalWebView.setFocusable(true);
                externalWebView.setFocusableInTouchMode(true);
                externalWebView.clearHistory();
                externalWebView.loadUrl(finalUrl);
            }
            // The cursor is centred again on every load, which differs from the focus listener's
            // one-time centring.
            if (cursorView != null) {
                cursorView.setVisibility(View.VISIBLE);
                cursorView.bringToFront();
                int w = externalWebView != null ? externalWebView.getWidth() : 0;
                int h = externalWebView != null ? externalWebView.getHeight() : 0;
                if (w <= 0 || h <= 0) {
                    android.util.DisplayMetrics m = context.getResources().getDisplayMetrics();
                    w = m.widthPixels;
                    h = m.heightPixels;
                }
                cursorX = w / 2f;
                cursorY = h / 2f;
                cursorView.setX(cursorX);
                cursorView.setY(cursorY);
                isCursorInitialized = true;
            }
        });

        // bringToFront posts its own runnable, so it runs after the load runnable above.
        bringToFront();
    }

    /**
     * Stops the cursor loop at once from the calling thread, then hides every view on the UI
     * thread. The WebView and its page remain, so a later open reuses them.
     */
    public void hide() {
        Log.d(TAG, "hide called.");
        isMoving = false;
        uiHandler.removeCallbacks(movementRunnable);
        activity.runOnUiThread(() -> {
            if (externalWebViewContainer != null) externalWebViewContainer.setVisibility(View.GONE);
            if (loadingScreen != null) loadingScreen.setVisibility(View.GONE);
            if (navigationSpinner != null) navigationSpinner.setVisibility(View.GONE);
            if (pageLoadProgressBar != null) pageLoadProgressBar.setVisibility(View.GONE);
            if (backButtonHint != null) backButtonHint.setVisibility(View.GONE);
            if (cursorView != null) cursorView.setVisibility(View.GONE);
        });
    }

    /**
     * Null arguments leave their values unchanged, and when all four are null nothing is posted.
     * For example, w = 0 means match parent, while w = null keeps the current width.
     */
    public void updateDimensions(Integer t, Integer l, Integer w, Integer h) {
        if (t == null && l == null && w == null && h == null) {
            return;
        }
        Log.d(TAG, "updateDimensions called. Top: " + t + ", Left: " + l + ", Width: " + w + ", Height: " + h);
        activity.runOnUiThread(() -> {
            if (externalWebViewContainer == null) return;
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) externalWebViewContainer.getLayoutParams();
            if (t != null) p.topMargin = t;
            if (l != null) p.leftMargin = l;
            if (w != null) p.width = w > 0 ? w : ViewGroup.LayoutParams.MATCH_PARENT;
            if (h != null) p.height = h > 0 ? h : ViewGroup.LayoutParams.MATCH_PARENT;
            externalWebViewContainer.setLayoutParams(p);
        });
    }

    /**
     * Shows the browser if it is hidden, then registers the call so that the next onPageFinished
     * resolves it.
     */
    public void reload(final PluginCall call) {
        activity.runOnUiThread(() -> {
            if (externalWebView != null) {
                ensureVisible();
                handleNewNavigationCall(call);
                externalWebView.reload();
            } else {
                call.reject("WEBVIEW_NOT_INITIALIZED");
            }
        });
    }

    /**
     * When there is no back entry the call is rejected directly, and any pending call is left
     * alone.
     */
    public void goBack(final PluginCall call) {
        activity.runOnUiThread(() -> {
            if (externalWebView == null) {
                call.reject("WEBVIEW_NOT_INITIALIZED");
                return;
            }
            ensureVisible();
            if (externalWebView.canGoBack()) {
                handleNewNavigationCall(call);
                externalWebView.goBack();
            } else {
                call.reject("CANNOT_GO_BACK");
            }
        });
    }

    public void goForward(final PluginCall call) {
        activity.runOnUiThread(() -> {
            if (externalWebView == null) {
                call.reject("WEBVIEW_NOT_INITIALIZED");
                return;
            }
            ensureVisible();
            if (externalWebView.canGoForward()) {
                handleNewNavigationCall(call);
                externalWebView.goForward();
            } else {
                call.reject("CANNOT_GO_FORWARD");
            }
        });
    }

    /**
     * Focus is only requested while the container is visible. Otherwise the call does nothing.
     */
    public void focus() {
        activity.runOnUiThread(() -> {
            if (externalWebView != null && externalWebViewContainer != null && externalWebViewContainer.getVisibility() == View.VISIBLE) {
                externalWebView.setFocusable(true);
                externalWebView.setFocusableInTouchMode(true);

                safeFocus(externalWebView);
            }
        });
    }

    /**
     * Returns null until the setupUI runnable has run.
     */
    public View getExternalWebView() {
        return externalWebView;
    }

    public View getContainer() {
        return externalWebViewContainer;
    }

    /**
     * Returns true at once when it takes the back press, which means the WebView is focused and
     * visible. It removes the hint and border now and asks the host for primary focus 200 ms
     * later. If focus then leaves, the focus listener hides the cursor.
     */
    public boolean handleBackButton() {
        if (isExternalWebViewFocused && externalWebView != null && externalWebViewContainer != null && externalWebViewContainer.getVisibility() == View.VISIBLE) {
            activity.runOnUiThread(() -> {
                if (backButtonHint != null) backButtonHint.setVisibility(View.GONE);

                if (externalWebViewContainer != null) {
                    // Clear padding and color when giving up focus
                    externalWebViewContainer.setBackgroundColor(Color.TRANSPARENT);
                    externalWebViewContainer.setPadding(0, 0, 0, 0);
                }
            });

            uiHandler.postDelayed(eventCallback::onRequestPrimaryFocus, 200);
            return true;
        }
        return false;
    }

    // --- Private Helper Methods ---

    private void ensureVisible() {
        if (externalWebViewContainer != null && externalWebViewContainer.getVisibility() != View.VISIBLE) {
            externalWebViewContainer.setVisibility(View.VISIBLE);
            bringToFront();
            if (externalWebView != null) {
                externalWebView.setFocusable(true);
                externalWebView.setFocusableInTouchMode(true);
                safeFocus(externalWebView);
            }
        }
    }

    /**
     * Posts to the UI thread, so it is safe to call from any thread, but it takes effect later.
     */
    public void bringToFront() {
        activity.runOnUiThread(() -> {
            if (externalWebViewContainer != null) {
                externalWebViewContainer.bringToFront();
            }
        });
    }

    /**
     * Keeps a single pending navigation. The call it replaces is rejected with
     * "NAVIGATION_INTERRUPTED" before the new one is stored.
     */
    private void handleNewNavigationCall(PluginCall call) {
        if (pendingNavigationCall != null) {
            pendingNavigationCall.reject("NAVIGATION_INTERRUPTED");
        }
        pendingNavigationCall = call;
    }

    private boolean isDpadKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    // Helper to identify keys that trigger the click
    private boolean isConfirmKey(int keyCode) {
        // Enter, D-pad centre and numpad Enter all click at the cursor.
        return keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    /**
     * Always posts to the UI thread, and skips the request when the view already has focus.
     */
    private void safeFocus(View v) {
        activity.runOnUiThread(() -> {
            if (v == null) return;
            if (v.isFocused()) return;
            v.requestFocus();
        });
    }

    /**
     * The chrome client drives the thin progress bar. The view client handles the spinner, the
     * pending call and the history and error events.
     */
    private void setupWebViewClients(WebView webView) {
        // --- 1. CHROME CLIENT: Handles loading progress ---
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (pageLoadProgressBar == null) return;

                // For example, 45 shows the bar at 45. A value of 100 hides it.
                if (newProgress < 100) {
                    pageLoadProgressBar.setVisibility(View.VISIBLE);
                    pageLoadProgressBar.setProgress(newProgress);
                } else {
                    // Hide progress bar when complete
                    pageLoadProgressBar.setVisibility(View.GONE);
                }
            }
        });

        // --- 2. VIEW CLIENT: Handles navigation, history state, and errors ---
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs on every page start, including reloads and back or forward, and is hidden
                // again in onPageFinished or onReceivedError.
                activity.runOnUiThread(() -> {
                    if (navigationSpinner != null) {
                        navigationSpinner.setVisibility(View.VISIBLE);
                    }
                });
            }

            /**
             * Copies the history list once and scans it for valid back/forward pages.
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the overlays and resolves the pending call once, then clears it so a later
                // finish event cannot resolve it again.
                activity.runOnUiThread(() -> {
                    if (loadingScreen != null) loadingScreen.setVisibility(View.GONE);
                    if (navigationSpinner != null) navigationSpinner.setVisibility(View.GONE);
                    if (pendingNavigationCall != null) {
                        pendingNavigationCall.resolve();
                        pendingNavigationCall = null;
                    }
                });

                if (eventCallback != null) {
                    // Copy the history snapshot ONCE
                    WebBackForwardList history = view.copyBackForwardList();
                    int currentIndex = history.getCurrentIndex();

                    // Check for a valid Back page
                    boolean hasBack = false;
                    // Blank and about:blank entries do not count. With history [about:blank, A, B]
                    // and the current index 2, entry A makes hasBack true; at index 1, only
                    // about:blank lies behind, so hasBack is false.
                    for (int i = currentIndex - 1; i >= 0; i--) {
                        WebHistoryItem item = history.getItemAtIndex(i);
                        // A missing item is treated as an empty URL and skipped.
                        String itemUrl = (item != null) ? item.getUrl() : "";
                        if (itemUrl != null && !itemUrl.equals("about:blank") && !itemUrl.trim().isEmpty()) {
                            hasBack = true;
                            break;
                        }
                    }

                    // Check for a valid Forward page
                    boolean hasForward = false;
                    for (int i = currentIndex + 1; i < history.getSize(); i++) {
                        WebHistoryItem item = history.getItemAtIndex(i);
                        String itemUrl = (item != null) ? item.getUrl() : "";
                        if (itemUrl != null && !itemUrl.equals("about:blank") && !itemUrl.trim().isEmpty()) {
                            hasForward = true;
                            break;
                        }
                    }

                    // Send ONE event to the plugin with the final state
                    eventCallback.onUrlChanged(url, hasBack, hasForward);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Errors from sub-resources such as images are ignored, and only a failed main
                // document ends the navigation.
                if (request.isForMainFrame()) {
                    activity.runOnUiThread(() -> {
                        if (loadingScreen != null) loadingScreen.setVisibility(View.GONE);
                        if (navigationSpinner != null) navigationSpinner.setVisibility(View.GONE);
                        if (pageLoadProgressBar != null) pageLoadProgressBar.setVisibility(View.GONE);
                        if (pendingNavigationCall != null) {
                            // Rejected with the code and WebView's description, then cleared so
                            // that onPageFinished does not also resolve it.
                            pendingNavigationCall.reject("PAGE_LOAD_ERROR", error.getDescription().toString());
                            pendingNavigationCall = null;
                        }
                    });

                    if (eventCallback != null) {
                        eventCallback.onError(error.getDescription().toString());
                    }
                }
            }
        });
    }

    /**
     * Only reports downloads: it sends file details through the callback and does not fetch the
     * file. Triggers within 1000 ms of the last one sent are dropped, for example a second trigger
     * 400 ms later.
     */
    private void setupDownloadListener(WebView webView) {
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // The name is derived from the URL, the Content-Disposition header and the MIME type.
            final String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            long now = System.currentTimeMillis();
            if (now - lastDownloadNotifyTime > 1000) {
                lastDownloadNotifyTime = now;
                if (eventCallback != null) {
                    JSObject data = new JSObject();
                    data.put("url", url);
                    data.put("userAgent", userAgent);
                    data.put("contentDisposition", contentDisposition);
                    data.put("mimeType", mimeType);
                    data.put("contentLength", contentLength);
                    data.put("fileName", fileName);
                    // Primary focus is requested before the download event is sent.
                    eventCallback.onRequestPrimaryFocus();
                    eventCallback.onDownloadTriggered(data);
                }
            }
        });
    }

    /**
     * Implemented by the host. Page and download events come from WebView callbacks, and
     * onRequestPrimaryFocus is also called from handleBackButton through the main handler.
     */
    public interface BrowserEventCallback {
        void onDownloadTriggered(JSObject data);

        void onRequestPrimaryFocus();

        void onError(String message);

        void onUrlChanged(String url, boolean hasBack, boolean hasForward);
    }
}
