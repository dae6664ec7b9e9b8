// Stand-in for the Flutter engine's MethodChannel: keeps each call where a caller can read it.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.List;

public class MethodChannel {
    public final String name;
    /** Each call as {method, arguments}, in order. */
    public final List<Object[]> calls = new ArrayList<>();

    public MethodChannel(String name) {
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        calls.add(new Object[] {method, arguments});
    }
}
