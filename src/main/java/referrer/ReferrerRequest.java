/*
 * Pairs a referrer connection with the package name to ask about, as an immutable value handed to
 * a referrer task.
 */
package referrer;

import analytics.ReferrerConnection;

/** One install referrer request for a package. */
public class ReferrerRequest {
    public final ReferrerConnection connection;
    public final String targetPackage;

    public ReferrerRequest(ReferrerConnection connection, String targetPackage) {
        this.connection = connection;
        this.targetPackage = targetPackage;
    }
}
