/*
 * Callback that receives a connector's outcome: its success flag and response data.
 */
package com.valtarix.fenrotra.connectivity;

import java.io.Serializable;

public interface ConnectionListener extends Serializable {

	public void connectionFinished(ServletConnector connector, boolean success, Object connectorData);

}
