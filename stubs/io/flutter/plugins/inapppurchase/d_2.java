// Stand-in for a billing listener of the Flutter in-app purchase plug-in: keeps what it receives.
package io.flutter.plugins.inapppurchase;

import billing.ResultInfo;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    /** Each call as {method, result, details}, in order. */
    public final List<Object[]> received = new ArrayList<>();

    public void a(ResultInfo result) {
        received.add(new Object[] {"a", result, null});
    }

    public void b(ResultInfo result, Object details) {
        received.add(new Object[] {"b", result, details});
    }

    public void c(ResultInfo result, Object details) {
        received.add(new Object[] {"c", result, details});
    }

    public void d(ResultInfo result, Object details) {
        received.add(new Object[] {"d", result, details});
    }

    public void e(ResultInfo result, Object details) {
        received.add(new Object[] {"e", result, details});
    }

    public void g(ResultInfo result, Object details) {
        received.add(new Object[] {"g", result, details});
    }

    public void h(ResultInfo result, List<?> details) {
        received.add(new Object[] {"h", result, details});
    }
}
