// Stands for the DSBridge library's CompletionHandler (a JavaScript bridge for WebView, not served
// by the registry): how a native method called from a page returns its answer.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    /** Sends the final answer to the page. */
    void complete(T retValue);

    /** The name the shrunk callers use for {@link #complete(Object)}. */
    default void a(T retValue) {
        complete(retValue);
    }

    /** Ends the call with no answer. */
    default void complete() {
        complete(null);
    }
}
