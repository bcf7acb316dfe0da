// Stands for the DSBridge library's OnReturnValue (a JavaScript bridge for WebView, not served by the
// registry): the answer of a page's JavaScript handler called from native code.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
