package org.obrinix.registry.utils;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

import org.freebxml.omar.client.xml.registry.util.JAXRUtility;

/**
 * The registry through JAXR, with its settings read from registry.properties on the classpath.
 */
public class JAXRServiceRegistryImpl extends JAXRServiceRegistry {

	public JAXRServiceRegistryImpl() throws ServiceRegistryException {
		InputStream in = null;
		try {
			in = JAXRServiceRegistryImpl.class
					.getResourceAsStream("/registry.properties");
			properties = new Properties();
			properties.load(in);
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		connectionFactory = getConnectionFactory();
	}

	@Override
	protected ConnectionFactory getConnectionFactory()
			throws ServiceRegistryException {
		try {
			ConnectionFactory factory = JAXRUtility.getConnectionFactory();
			factory.setProperties(properties);
			return factory;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}
	}

	@Override
	public void deleteOrganization(Organization organization)
			throws ServiceRegistryException {
		throw new ServiceRegistryException("Not written yet");
	}

	@Override
	public void deleteService(Organization organization, Service service)
			throws ServiceRegistryException {
		throw new ServiceRegistryException("Not written yet");
	}

	@Override
	public List<Service> getServicesClassifiedByTaxonomy(String taxonomyName,
			String taxonomyValue) throws ServiceRegistryException {
		throw new ServiceRegistryException("Not written yet");
	}

	@Override
	public void addValueToClassificationScheme(
			ClassificationScheme classificationScheme, String value)
			throws ServiceRegistryException {
		throw new ServiceRegistryException("Not written yet");
	}

	@Override
	public void deleteClassificationScheme(
			ClassificationScheme classificationScheme)
			throws ServiceRegistryException {
		throw new ServiceRegistryException("Not written yet");
	}

	@Override
	public ClassificationScheme newClassificationScheme(String schemeName,
			String schemeDescription) throws ServiceRegistryException {
		throw new ServiceRegistryException("Not written yet");
	}

	@Override
	public ClassificationScheme getClassificationSchemeByName(String schemeName)
			throws ServiceRegistryException {
		throw new ServiceRegistryException("Not written yet");
	}

	@Override
	public void classifyServiceByTaxonomy(Service service,
			ClassificationScheme classificationScheme, String value)
			throws ServiceRegistryException {
		throw new ServiceRegistryException("Not written yet");
	}

	@Override
	public List<ClassificationScheme> getAllClassificationScheme()
			throws ServiceRegistryException {
		throw new ServiceRegistryException("Not written yet");
	}

	@Override
	public List<String> getClassificationSchemeValues(String schemeName)
			throws ServiceRegistryException {
		throw new ServiceRegistryException("Not written yet");
	}

	@Override
	public List<String> getAllClassificationsForService(
			Organization organization, Service service)
			throws ServiceRegistryException {
		throw new ServiceRegistryException("Not written yet");
	}
}
