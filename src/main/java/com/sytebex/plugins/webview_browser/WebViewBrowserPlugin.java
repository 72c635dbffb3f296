/*
 * Bridges JavaScript calls to a BrowserController that manages a second, external WebView layered
 * in the same window as the app's main WebView. On load the controller builds its views in the
 * content root, and the main WebView is then detached and re-added so that it ends up above them.
 * Plugin methods read and round the pixel arguments, delegate to the controller, and resolve or
 * reject the call; controller callbacks come back as listener events. Before the main WebView is
 * brought forward, a snapshot of the external view is taken on the UI thread, JPEG and base64
 * encoded on one background thread, and posted back as an event. The executor is shut down on
 * destroy, and captures that finish after that are recycled rather than encoded.
 */
package com.sytebex.plugins.webview_browser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "WebViewBrowser")
public class WebViewBrowserPlugin extends Plugin implements BrowserController.BrowserEventCallback {

  private static final String TAG = "CustomLog.WebViewBrowserPlugin";
  private BrowserController controller;
  /**
   * Set only on the UI thread inside load, and left null when there is no bridge; safeFocusMain
   * skips its work while this is null.
   */
  private View mainWebView;
  /**
   * A single thread encodes one placeholder at a time in submission order; after handleOnDestroy
   * shuts it down, processAndNotifyPlaceholder drops new bitmaps.
   */
  private final java.util.concurrent.ExecutorService backgroundExecutor = java.util.concurrent.Executors.newSingleThreadExecutor();

  @Override
  public void load() {
    try {
      // The logger receives this plugin before anything else in load runs, so every log line below
      // has it.
      PluginLogger.setPlugin(this);
      PluginLogger.d("load", "WebViewBrowser plugin loading...");

      Activity activity = getActivity();
      if (activity == null) {
        PluginLogger.e("load", "FATAL: Activity is null during load.");
        return;
      }

      // The controller is built here, before the UI work posted below, and every plugin method
      // checks it for null before using it.
      controller = new BrowserController(activity, getContext(), this);

      // View hierarchy changes must run on the Android main thread, so all view setup is posted
      // there.
      activity.runOnUiThread(() -> {
        try {
          PluginLogger.d("load", "Setting up UI components on the main thread.");

          if (getBridge() != null) {
            mainWebView = getBridge().getView();
          } else {
            mainWebView = null;
            PluginLogger.w("load", "BRIDGE IS NULL; MAIN WEBVIEW NOT ACQUIRED.");
          }
          if (mainWebView != null) {
            // A transparent background lets whatever lies behind the main WebView show through
            // where its page is transparent.
            mainWebView.setBackgroundColor(Color.TRANSPARENT);
          }

          FrameLayout root = activity.findViewById(android.R.id.content);
          if (root == null) {
            PluginLogger.e("load", "FATAL: Could not find root view.");
            return;
          }

          // addView throws if the child already has a parent, so the main WebView is detached from
          // its current parent first.
          if (mainWebView != null && mainWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mainWebView.getParent()).removeView(mainWebView);
          }

          // Order matters: the controller adds its views to the root first, and the main WebView
          // is added after them, so it is the last child and a FrameLayout draws it on top.
          if (controller != null) {
            controller.setupUI(root);
          } else {
            PluginLogger.e("load", "CONTROLLER IS NULL DURING SETUP.");
          }

          if (mainWebView != null) {
            root.addView(mainWebView);
          }

          PluginLogger.d("load", "WebViewBrowser plugin loaded and UI configured.");
        } catch (Exception e) {
          PluginLogger.e("load", "UNEXPECTED ERROR DURING UI SETUP: " + e.getMessage());
        }
      });
    } catch (Exception e) {
      PluginLogger.e("load", "UNEXPECTED ERROR IN LOAD: " + e.getMessage());
    }
  }

  @Override
  public void onUrlChanged(String url, boolean canGoBack, boolean canGoForward) {
    try {
      JSObject data = new JSObject();
      data.put("url", url);
      data.put("canGoBack", canGoBack);
      data.put("canGoForward", canGoForward);
      notifyListeners("externalWebViewUrlChanged", data);
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.onUrlChanged", "Failed to notify listeners: " + e.getMessage());
    }
  }

  @Override
  public void onError(String error) {
    PluginLogger.e("CustomLog.WebViewBrowserPlugin.onError", "WebView error: " + error);
  }

  @Override
  public void onDownloadTriggered(JSObject info) {
    try {
      // The true flag asks Capacitor to keep the event until a listener is registered, so a
      // download fired before JavaScript subscribes is not lost.
      notifyListeners("downloadTriggered", info, true);
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.onDownloadTriggered", "Failed to notify download: " + e.getMessage());
    }
  }

  @Override
  public void onRequestPrimaryFocus() {
    // The capture is posted to the UI thread first, and the focus switch follows 200 ms later so
    // the capture can start while the external view is still on top; the delay is not tied to the
    // capture finishing.
    generateExternalWebViewPlaceholder();

    new Handler(Looper.getMainLooper()).postDelayed(this::safeFocusMain, 200);
  }

  @PluginMethod
  public void openExternalWebView(PluginCall call) {
    try {
      if (call == null) {
        PluginLogger.w("CustomLog.WebViewBrowserPlugin.openExternalWebView", "CALL IS NULL");
        return;
      }
      String url = call.getString("url");
      String backMessage = call.getString("backMessage");
      // Missing values default to 0, and fractions round half up, so 10.5 becomes 11 and 10.4
      // becomes 10.
      int top = (int) Math.round(call.getDouble("offsetTop", 0.0));
      int left = (int) Math.round(call.getDouble("offsetLeft", 0.0));
      int width = (int) Math.round(call.getDouble("width", 0.0));
      int height = (int) Math.round(call.getDouble("height", 0.0));

      PluginLogger.d("CustomLog.WebViewBrowserPlugin.openExternalWebView", "Processing open call with params: url=" + url +
          ", top=" + top + ", left=" + left + ", width=" + width + ", height=" + height);
      if (controller != null) {
        // The call itself goes to the controller, which is left to settle it; this method does not
        // resolve it.
        controller.open(url, backMessage, top, left, width, height, call);
      } else {
        PluginLogger.e("CustomLog.WebViewBrowserPlugin.openExternalWebView", "CONTROLLER IS NULL");
        call.reject("controller_not_initialized");
      }
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.openExternalWebView", "ERROR: " + e.getMessage());
    }
  }

  @PluginMethod
  public void setExternalWebViewDimensions(PluginCall call) {
    try {
      if (controller == null) {
        PluginLogger.e("CustomLog.WebViewBrowserPlugin.setExternalWebViewDimensions", "CONTROLLER IS NULL");
        call.reject("controller_not_initialized");
        return;
      }
      // Unlike openExternalWebView, absent fields stay null instead of becoming 0; for example
      // {width: 300.5} yields top=null, left=null, width=301, height=null.
      Double t = call.getDouble("offsetTop");
      Double l = call.getDouble("offsetLeft");
      Double w = call.getDouble("width");
      Double h = call.getDouble("height");
      Integer top = t != null ? (int) Math.round(t) : null;
      Integer left = l != null ? (int) Math.round(l) : null;
      Integer width = w != null ? (int) Math.round(w) : null;
      Integer height = h != null ? (int) Math.round(h) : null;

      PluginLogger.d("CustomLog.WebViewBrowserPlugin.setExternalWebViewDimensions", "Updating dimensions: top=" + top +
          ", left=" + left + ", width=" + width + ", height=" + height);
      controller.updateDimensions(top, left, width, height);
      // The call resolves only once updateDimensions returns without throwing; an exception leads
      // to the update_failed rejection below.
      call.resolve();
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.setExternalWebViewDimensions", "ERROR: " + e.getMessage());
      call.reject("update_failed", e.getMessage());
    }
  }

  @PluginMethod
  public void closeExternalWebView(PluginCall call) {
    try {
      // With no controller the call still resolves, so closing is a no-op rather than an error.
      if (controller != null) {
        controller.hide();
      }
      if (call != null) {
        call.resolve();
      }
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.closeExternalWebView", "ERROR: " + e.getMessage());
      if (call != null) {
        call.reject("close_failed", e.getMessage());
      }
    }
  }

  @PluginMethod
  public void setExternalWebViewOnTop(PluginCall call) {
    try {
      if (controller != null) {
        controller.bringToFront();
      }
      if (call != null) {
        call.resolve();
      }
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.setExternalWebViewOnTop", "ERROR: " + e.getMessage());
      if (call != null) {
        call.reject("bring_to_front_failed", e.getMessage());
      }
    }
  }

  @PluginMethod
  public void setPrimaryWebViewOnTop(PluginCall call) {
    try {
      // Both the capture and the focus switch hop through runOnUiThread, and the capture is
      // scheduled first, so it runs before the main WebView is brought forward. The call is
      // resolved before either has run.
      generateExternalWebViewPlaceholder();

      Activity activity = getActivity();
      if (activity != null) {
        // safeFocusMain posts to the UI thread itself; in the else branch it finds no activity and
        // only logs a warning.
        activity.runOnUiThread(this::safeFocusMain);
      } else {
        safeFocusMain();
      }
      if (call != null) {
        call.resolve();
      }
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.setPrimaryWebViewOnTop", "ERROR: " + e.getMessage());
      if (call != null) {
        call.reject("set_primary_on_top_failed", e.getMessage());
      }
    }
  }

  @PluginMethod
  public void focusExternalWebView(PluginCall call) {
    try {
      if (controller != null) {
        controller.focus();
      }
      if (call != null) {
        call.resolve();
      }
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.focusExternalWebView", "ERROR: " + e.getMessage());
      if (call != null) {
        call.reject("focus_failed", e.getMessage());
      }
    }
  }

  @PluginMethod
  public void focusPrimaryWebView(PluginCall call) {
    try {
      Activity activity = getActivity();
      if (activity != null) {
        activity.runOnUiThread(this::safeFocusMain);
      } else {
        safeFocusMain();
      }
      if (call != null) {
        call.resolve();
      }
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.focusPrimaryWebView", "ERROR: " + e.getMessage());
      if (call != null) {
        call.reject("focus_primary_failed", e.getMessage());
      }
    }
  }

  @PluginMethod
  public void goBackExternalWebView(PluginCall call) {
    try {
      if (controller != null) {
        // The controller receives the call and is responsible for resolving or rejecting it.
        controller.goBack(call);
      } else if (call != null) {
        call.reject("controller_not_initialized");
      }
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.goBackExternalWebView", "ERROR: " + e.getMessage());
      if (call != null)
        call.reject("go_back_failed", e.getMessage());
    }
  }

  @PluginMethod
  public void goForwardExternalWebView(PluginCall call) {
    try {
      if (controller != null) {
        controller.goForward(call);
      } else if (call != null) {
        call.reject("controller_not_initialized");
      }
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.goForwardExternalWebView", "ERROR: " + e.getMessage());
      if (call != null)
        call.reject("go_forward_failed", e.getMessage());
    }
  }

  @PluginMethod
  public void reloadExternalWebView(PluginCall call) {
    try {
      if (controller != null) {
        controller.reload(call);
      } else if (call != null) {
        call.reject("controller_not_initialized");
      }
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.reloadExternalWebView", "ERROR: " + e.getMessage());
      if (call != null)
        call.reject("reload_failed", e.getMessage());
    }
  }

  /**
   * This is not exposed to JavaScript. It returns the controller's answer on whether it consumed
   * the back press, and false when there is no controller or the controller throws, so the press
   * counts as unhandled.
   */
  public boolean handleBackButton() {
    try {
      if (controller != null) {
        return controller.handleBackButton();
      }
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.handleBackButton", "ERROR: " + e.getMessage());
    }
    return false;
  }

  // Capture screenshot of the floating external WebView and provide it to listeners
  private void generateExternalWebViewPlaceholder() {
    // Returns at once; the capture runs later on the UI thread, and a placeholder event is sent
    // only if every check and the copy succeed.
    Activity activity = getActivity();
    if (activity == null) {
      PluginLogger.w("CustomLog.WebViewBrowserPlugin.generateExternalWebViewPlaceholder", "ACTIVITY IS NULL; CANNOT GENERATE PLACEHOLDER.");
      return;
    }

    activity.runOnUiThread(() -> {
      try {
        if (controller == null) {
          PluginLogger.w("CustomLog.WebViewBrowserPlugin.generateExternalWebViewPlaceholder", "CONTROLLER IS NULL; SKIPPING PLACEHOLDER.");
          return;
        }

        View externalWebView = controller.getExternalWebView();
        View container = controller.getContainer();
        // Only a container that is currently visible is captured, and a hidden or missing external
        // view produces no event.
        if (externalWebView == null || container == null || container.getVisibility() != View.VISIBLE) {
          PluginLogger.d("CustomLog.WebViewBrowserPlugin.generateExternalWebViewPlaceholder", "NO VISIBLE EXTERNAL WEBVIEW TO CAPTURE.");
          return;
        }

        int width = externalWebView.getWidth();
        int height = externalWebView.getHeight();
        // A view that has not been laid out reports 0 by 0, and createBitmap rejects zero sizes.
        if (width <= 0 || height <= 0) {
          PluginLogger.w("CustomLog.WebViewBrowserPlugin.generateExternalWebViewPlaceholder", "INVALID VIEW DIMENSIONS: " + width + "x" + height);
          return;
        }

        final Bitmap bitmap;
        try {
          // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 view needs about 8.3 MB, which is
          // why an OutOfMemoryError is caught here.
          bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
          PluginLogger.e("CustomLog.WebViewBrowserPlugin.generateExternalWebViewPlaceholder", "OOM WHEN CREATING BITMAP: " + oom.getMessage());
          return;
        }

        // On API 26 and above, PixelCopy reads the composited window pixels, including
        // hardware-rendered WebView content; older versions draw the view into a software canvas
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          try {
            int[] location = new int[2];
            externalWebView.getLocationInWindow(location);
            // The source rectangle sits at the view's position in the window: at location (0, 200)
            // with size 1080 by 1600 it is Rect(0, 200, 1080, 1800).
            Rect srcRect = new Rect(location[0], location[1], location[0] + width, location[1] + height);
            // The callback runs on the main looper. On success the bitmap passes to
            // processAndNotifyPlaceholder, which recycles it; on every failure path it is recycled
            // right here.
            PixelCopy.request(activity.getWindow(), srcRect, bitmap, result -> {
              if (result == PixelCopy.SUCCESS) {
                processAndNotifyPlaceholder(bitmap);
              } else {
                PluginLogger.e("CustomLog.WebViewBrowserPlugin.generateExternalWebViewPlaceholder", "PIXELCOPY FAILED WITH RESULT: " + result);
                bitmap.recycle();
              }
            }, new Handler(Looper.getMainLooper()));
          } catch (Exception pixelCopyErr) {
            PluginLogger.e("CustomLog.WebViewBrowserPlugin.generateExternalWebViewPlaceholder", "ERROR DURING PIXELCOPY: " + pixelCopyErr.getMessage());
            bitmap.recycle();
          }
        } else {
          try {
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            externalWebView.draw(canvas);
            processAndNotifyPlaceholder(bitmap);
          } catch (Exception drawErr) {
            PluginLogger.e("CustomLog.WebViewBrowserPlugin.generateExternalWebViewPlaceholder", "ERROR DRAWING VIEW TO CANVAS: " + drawErr.getMessage());
            bitmap.recycle();
          }
        }
      } catch (Exception e) {
        PluginLogger.e("CustomLog.WebViewBrowserPlugin.generateExternalWebViewPlaceholder", "UNEXPECTED ERROR GENERATING PLACEHOLDER: " + e.getMessage());
      }
    });
  }

  private void processAndNotifyPlaceholder(Bitmap bitmap) {
    // A capture that finishes after handleOnDestroy has nowhere to go, so its bitmap is freed here.
    if (backgroundExecutor.isShutdown()) {
      bitmap.recycle();
      return;
    }
    // Compression and encoding run off the UI thread; this lambda owns the bitmap and recycles it
    // on success, on OutOfMemoryError and on other exceptions alike.
    backgroundExecutor.execute(() -> {
      try {
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        // JPEG at quality 90. A failed compress is only logged, and the event still goes out with
        // whatever bytes were written.
        boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        if (!compressed) {
          PluginLogger.w("CustomLog.WebViewBrowserPlugin.processAndNotifyPlaceholder", "BITMAP COMPRESSION FAILED.");
        }
        // NO_WRAP keeps the base64 text on one line, as a data URL needs.
        String base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        // Recycle bitmap after encoding
        try {
          bitmap.recycle();
        } catch (Exception e) {
          PluginLogger.w("CustomLog.WebViewBrowserPlugin.processAndNotifyPlaceholder", "BITMAP RECYCLE FAILED: " + e.getMessage());
        }

        // The listener notification is posted back to the main looper, so listeners are reached
        // from the main thread and not from the executor.
        new Handler(Looper.getMainLooper()).post(() -> {
          try {
            JSObject result = new JSObject();
            // The data URL prefix lets the JavaScript side use the value directly as an image
            // source.
            result.put("base64Image", "data:image/jpeg;base64," + base64);
            notifyListeners("externalWebViewPlaceholderReady", result);
          } catch (Exception notifyErr) {
            PluginLogger.e("CustomLog.WebViewBrowserPlugin.processAndNotifyPlaceholder", "FAILED TO NOTIFY PLACEHOLDER READY: " + notifyErr.getMessage());
          }
        });
      } catch (OutOfMemoryError oom) {
        PluginLogger.e("CustomLog.WebViewBrowserPlugin.processAndNotifyPlaceholder", "OOM DURING ENCODING: " + oom.getMessage());
        try {
          bitmap.recycle();
        } catch (Exception ignored) {
        }
      } catch (Exception e) {
        PluginLogger.e("CustomLog.WebViewBrowserPlugin.processAndNotifyPlaceholder", "ERROR DURING PLACEHOLDER ENCODING: " + e.getMessage());
        try {
          bitmap.recycle();
        } catch (Exception ignored) {
        }
      }
    });
  }

  /**
   * Clears focus from the external view, reorders the main WebView to the top of its parent, gives
   * it focus, and then emits primaryWebViewFocusRequested. Every step runs on the UI thread, and a
   * missing activity or main WebView skips all of them.
   */
  private void safeFocusMain() {
    try {
      Activity activity = getActivity();
      if (activity == null) {
        PluginLogger.w("CustomLog.WebViewBrowserPlugin.safeFocusMain", "ACTIVITY IS NULL; CANNOT FOCUS MAIN WEBVIEW.");
        return;
      }
      activity.runOnUiThread(() -> {
        try {
          if (mainWebView == null) {
            PluginLogger.w("CustomLog.WebViewBrowserPlugin.safeFocusMain", "MAIN WEBVIEW IS NULL; SKIPPING FOCUS.");
            return;
          }
          if (controller != null) {
            View externalWebView = controller.getExternalWebView();
            if (externalWebView != null) {
              externalWebView.clearFocus();
            }
          }
          mainWebView.bringToFront();
          mainWebView.requestFocus();
          notifyListeners("primaryWebViewFocusRequested", new JSObject());
        } catch (Exception e) {
          PluginLogger.e("CustomLog.WebViewBrowserPlugin.safeFocusMain", "ERROR DURING SAFE FOCUS: " + e.getMessage());
        }
      });
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.safeFocusMain", "ERROR SCHEDULING SAFE FOCUS: " + e.getMessage());
    }
  }

  // Forward logs to TS via notifyListeners
  public void forwardLog(String level, String tag, String message) {
    try {
      // Logs are dropped while the plugin has no bridge or context, for example before it is
      // attached.
      if (getBridge() == null || getContext() == null)
        return;

      JSObject log = new JSObject();
      log.put("level", level);
      log.put("tag", tag);
      log.put("message", message);
      // Log events are retained until a listener exists, so early logs still reach JavaScript once
      // it subscribes.
      notifyListeners("log", log, true);
    } catch (Exception e) {
      PluginLogger.e("CustomLog.WebViewBrowserPlugin.forwardLog", "FAILED TO FORWARD LOG: " + e.getMessage());
    }
  }

  @Override
  public void handleOnDestroy() {
    // The superclass runs its own teardown first, and only then is the executor stopped.
    super.handleOnDestroy();
    try {
      // shutdownNow drops queued encodings; a capture that finishes later is dropped by
      // processAndNotifyPlaceholder.
      backgroundExecutor.shutdownNow();
    } catch (Exception e) {
      PluginLogger.w("CustomLog.WebViewBrowserPlugin.handleOnDestroy", "ERROR SHUTTING DOWN EXECUTOR: " + e.getMessage());
    }
  }
}
