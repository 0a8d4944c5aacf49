package app.ipc.client;

import app.ipc.callbacks.ServiceClient;

/**
 * Holds a {@link ServiceClient} object.
 */
public class ServiceHolder {
	/**
	 * Only reference to the client; it is fixed at construction.
	 */
	public final ServiceClient service;

	public ServiceHolder(ServiceClient service) {
		this.service = service;
	}
}
