/*
 * Returns the measurement context's service client through getServiceClient.
 */
package lookup;

import analytics.MeasurementContext;
import analytics.ServiceClient;

public final class ServiceLookup {
    public static ServiceClient serviceOf(MeasurementContext measurement) {
        return measurement.getServiceClient();
    }
}
