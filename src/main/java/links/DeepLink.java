package links;

import android.net.Uri;

import java.util.HashMap;

/** A resolved deep link. parameters stays null until the link is first delivered. */
public class DeepLink {
    public final String deeplink;
    public final String passthrough;
    public final boolean deferred;
    public final Uri uri;
    public HashMap parameters;

    public DeepLink(String deeplink, String passthrough, boolean deferred) {
        this.deeplink = deeplink;
        this.passthrough = passthrough;
        this.deferred = deferred;
        this.uri = Uri.parse(deeplink);
    }
}
