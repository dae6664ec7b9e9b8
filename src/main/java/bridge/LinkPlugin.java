package bridge;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/** The plug-in side of the link bridge: its channel, which may be null, and its main-thread handler. */
public class LinkPlugin {
    public final MethodChannel channel;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LinkPlugin(MethodChannel channel) {
        this.channel = channel;
    }
}
