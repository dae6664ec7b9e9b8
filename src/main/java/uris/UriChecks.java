/*
 * True only for hierarchical URIs that carry a query part.
 */
package uris;

import android.net.Uri;

public final class UriChecks {
    public static boolean hasQuery(Uri uri) {
        return uri.isHierarchical() && uri.getQuery() != null;
    }
}
