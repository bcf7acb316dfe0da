/*
 * Stand-in for the glnk P2P SDK's service provider (the SDK's core is not in the tree and not
 * served): the base of the SDK's native workers, which asks the native service for a worker's
 * handle. No native core runs here, so the handle is none (0).
 */
package glnk.io;

public class GlnkServiceProvider {
    protected long provide(int kind, GlnkService service) {
        return 0;
    }
}
