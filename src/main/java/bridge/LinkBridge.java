package bridge;

/** Carries links and attribution results to the plug-in. */
public class LinkBridge {
    public final LinkPlugin plugin;

    public LinkBridge(LinkPlugin plugin) {
        this.plugin = plugin;
    }
}
