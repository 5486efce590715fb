/*
 * Stand-in for the freebXML Registry client's JAXRUtility, which no package registry serves. It hands
 * on to Apache Scout, the JAXR provider for UDDI. Scout is a level 0 provider and refuses a service's
 * major and minor version, which the level 1 freebXML provider accepts: the services created through
 * this factory's connections keep both on the object (UDDI has no field for them). A request that
 * the registry refuses comes back failed with its exception, which Scout drops. All else is
 * Scout's, unchanged.
 */
package org.freebxml.omar.client.xml.registry.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Service;

import org.apache.ws.scout.registry.BulkResponseImpl;
import org.apache.ws.scout.registry.ConnectionFactoryImpl;
import org.apache.ws.scout.registry.infomodel.ServiceImpl;

public class JAXRUtility {

	public static ConnectionFactory getConnectionFactory() throws JAXRException {
		return new ConnectionFactoryImpl() {
			@Override
			public Connection createConnection() throws JAXRException {
				return (Connection) handOn(super.createConnection(), Connection.class);
			}
		};
	}

	// Hands each call on to Scout's object. The registry service and its lifecycle manager come back
	// wrapped the same way, so that createService can give a service that keeps its version.
	private static Object handOn(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(JAXRUtility.class.getClassLoader(), new Class<?>[] { type },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						String name = method.getName();
						if (name.equals("createService") && args[0] instanceof InternationalString) {
							Service service = new VersionedService((LifeCycleManager) target);
							service.setName((InternationalString) args[0]);
							return service;
						}
						Object result;
						try {
							result = method.invoke(target, args);
						} catch (InvocationTargetException ite) {
							throw ite.getCause();
						}
						if (name.equals("getRegistryService")) {
							return handOn(result, RegistryService.class);
						}
						if (name.equals("getBusinessLifeCycleManager")) {
							return handOn(result, BusinessLifeCycleManager.class);
						}
						// Scout marks a refused save or delete failed but drops its exception.
						if (result instanceof BulkResponseImpl
								&& ((BulkResponse) result).getStatus() == BulkResponse.STATUS_FAILURE
								&& ((BulkResponse) result).getExceptions() == null) {
							((BulkResponseImpl) result).setExceptions(Collections
									.<Exception> singletonList(new JAXRException("The registry refused " + name)));
						}
						return result;
					}
				});
	}

	// A Scout service that keeps its major and minor version; JAXR's defaults are 1 and 0.
	private static class VersionedService extends ServiceImpl {
		private int majorVersion = 1;
		private int minorVersion = 0;

		VersionedService(LifeCycleManager lifeCycleManager) {
			super(lifeCycleManager);
		}

		@Override
		public int getMajorVersion() {
			return majorVersion;
		}

		@Override
		public void setMajorVersion(int majorVersion) {
			this.majorVersion = majorVersion;
		}

		@Override
		public int getMinorVersion() {
			return minorVersion;
		}

		@Override
		public void setMinorVersion(int minorVersion) {
			this.minorVersion = minorVersion;
		}
	}
}
