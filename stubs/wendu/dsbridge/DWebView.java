// Stands for the DSBridge library's DWebView (a JavaScript bridge for WebView, not served by the
// registry): a WebView whose page calls the methods of registered native objects, and whose native
// side calls the page's JavaScript handlers.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The page calls {@code window._dsbridge.call("namespace.method", "{\"data\":...}")}; the method of
 * the object added under that namespace (annotated {@link JavascriptInterface}, taking the data and
 * optionally a {@link CompletionHandler}) runs and its answer goes back to the page through
 * {@code window._dsCallback(id, value)}. {@link #callHandler} runs {@code window._dsHandlers[name]}
 * in the page.
 */
public class DWebView extends WebView {
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Map<Integer, OnReturnValue> pendingReturns = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int callId;

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /** Makes the object's methods callable from the page under the namespace ("" when null). */
    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        callHandler(method, null, handler);
    }

    public synchronized <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        int id = ++callId;
        if (handler != null) {
            pendingReturns.put(id, handler);
        }
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg);
            }
        }
        final String script = "(function(){var h=window._dsHandlers&&window._dsHandlers[" + JSONObject.quote(method)
                + "];var r=h?h.apply(null," + array + "):undefined;window._dsbridge.returnValue(" + id
                + ",JSON.stringify({data:r}));})()";
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    /** Asks the page whether it has a handler of that name. */
    public void hasJavascriptMethod(String handlerName, OnReturnValue<Boolean> existCallback) {
        int id;
        synchronized (this) {
            id = ++callId;
            pendingReturns.put(id, existCallback);
        }
        final String script = "window._dsbridge.returnValue(" + id + ",JSON.stringify({data:!!(window._dsHandlers&&window._dsHandlers["
                + JSONObject.quote(handlerName) + "])}))";
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    private final class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argJson) {
            String namespace = "";
            String name = methodName;
            int dot = methodName.lastIndexOf('.');
            if (dot >= 0) {
                namespace = methodName.substring(0, dot);
                name = methodName.substring(dot + 1);
            }
            Object target = javascriptObjects.get(namespace);
            if (target == null) {
                return error("no object for " + methodName);
            }
            try {
                JSONObject args = new JSONObject(argJson == null ? "{}" : argJson);
                final Object data = args.opt("data");
                final String callback = args.optString("_dscbstub", null);
                for (Method method : target.getClass().getMethods()) {
                    if (!method.getName().equals(name) || method.getAnnotation(JavascriptInterface.class) == null) {
                        continue;
                    }
                    Class<?>[] types = method.getParameterTypes();
                    if (types.length == 2 && types[1] == CompletionHandler.class) {
                        method.invoke(target, data, (CompletionHandler<Object>) value -> {
                            if (callback != null) {
                                // The answer reaches the page as a quoted string built with
                                // String.valueOf, so a number, boolean or object arrives as text,
                                // and nothing is sent when the page passed no _dscbstub; DSBridge
                                // itself passes the value as the data of a JSON object, which
                                // keeps its type, and then deletes the page's callback.
                                String script = "window." + callback + "&&window." + callback + "(" + JSONObject.quote(String.valueOf(value)) + ")";
                                mainHandler.post(() -> evaluateJavascript(script, null));
                            }
                        });
                        return new JSONObject().put("code", 0).toString();
                    }
                    if (types.length == 1) {
                        Object value = method.invoke(target, data);
                        return new JSONObject().put("code", 0).put("data", value == null ? JSONObject.NULL : value).toString();
                    }
                }
                return error("no method " + methodName);
            } catch (Exception e) {
                return error(String.valueOf(e));
            }
        }

        @JavascriptInterface
        public void returnValue(int id, String json) {
            final OnReturnValue handler;
            synchronized (DWebView.this) {
                handler = pendingReturns.remove(id);
            }
            if (handler == null) {
                return;
            }
            Object value = null;
            try {
                value = new JSONObject(json).opt("data");
            } catch (Exception ignored) {
            }
            final Object answer = value == JSONObject.NULL ? null : value;
            mainHandler.post(() -> handler.onValue(answer));
        }

        private String error(String message) {
            try {
                return new JSONObject().put("code", -1).put("data", message).toString();
            } catch (Exception e) {
                return "{\"code\":-1}";
            }
        }
    }
}
