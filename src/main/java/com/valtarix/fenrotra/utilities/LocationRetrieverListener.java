/*
 * Receives coordinate updates and location errors from LocationRetriever.
 */
package com.valtarix.fenrotra.utilities;

public interface LocationRetrieverListener {
	public void handleLocationUpdate(double newLat, double newLng);
	public void handleLocationError(Exception ex);
}
