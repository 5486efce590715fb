package org.obrinix.registry.utils;

/**
 * Wraps every failure of a registry operation.
 */
public class ServiceRegistryException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceRegistryException(String message) {
		super(message);
	}

	public ServiceRegistryException(Throwable cause) {
		super(cause);
	}
}
