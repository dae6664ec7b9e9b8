// Stand-in for a billing listener of the Flutter in-app purchase plug-in: keeps what it receives.
package io.flutter.plugins.inapppurchase;

import billing.ResultInfo;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    /** Each call as {result, list}, in order. */
    public final List<Object[]> received = new ArrayList<>();

    public void a(ResultInfo result, List<?> list) {
        received.add(new Object[] {result, list});
    }
}
