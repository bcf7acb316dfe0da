/*
 * Lets subclasses in other packages obtain a GlnkCloud's package-private native handle through the
 * protected provide method.
 */
package glnk.cloud;

public class CloudHandlerProvider {
    protected final long provide(GlnkCloud cloud) {
        return cloud.getCloudHandler();
    }
}
