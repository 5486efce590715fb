/*
 * Implements the registry operations over a JAXR connection, using inherited fields for the
 * properties, the connection factory and the connection helpers. The constructor loads
 * registry.properties and builds the factory from it. Each later call opens a connection with
 * getJAXRConnection, gets the business lifecycle or query manager, and closes the connection in a
 * finally block even when the call fails. Saves and deletes pass their BulkResponse through
 * checkResponse, so a refused request surfaces as an exception, and any failure is wrapped in
 * ServiceRegistryException. Classification schemes get the UDDI categorization mark when they are
 * built, and getAllClassificationScheme finds them again by that mark.
 */
package org.obrinix.registry.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.FindQualifier;
import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

import org.freebxml.omar.client.xml.registry.util.JAXRUtility;

/**
 * The registry through JAXR, with its settings read from registry.properties on the classpath.
 */
public class JAXRServiceRegistryImpl extends JAXRServiceRegistry {

	/**
	 * A missing registry.properties gives a null stream; try-with-resources skips closing it,
	 * Properties.load then throws, and that error is wrapped here like any other read failure.
	 */
	public JAXRServiceRegistryImpl() throws ServiceRegistryException {
		properties = new Properties();
		try (InputStream in = JAXRServiceRegistryImpl.class
				.getResourceAsStream("/registry.properties")) {
			properties.load(in);
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}
		// Built only after the properties are loaded, since getConnectionFactory hands them to the
		// factory.
		connectionFactory = getConnectionFactory();
	}

	@Override
	protected ConnectionFactory getConnectionFactory()
			throws ServiceRegistryException {
		try {
			// JAXRUtility wraps the connections this factory makes, so refused saves and deletes
			// carry an exception and created services keep their version numbers.
			ConnectionFactory factory = JAXRUtility.getConnectionFactory();
			factory.setProperties(properties);
			return factory;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}
	}

	// Scout reports a failed save or delete in the response instead of throwing.
	private static void checkResponse(BulkResponse response) throws Exception {
		// A null collection counts as success; when several requests fail, only the first
		// exception is thrown.
		Collection exceptions = response.getExceptions();
		if (exceptions != null) {
			throw (Exception) exceptions.iterator().next();
		}
	}

	// The UDDI mark of a categorization scheme: uddi-org:types, value "categorization".
	private static Classification categorizationMark(
			BusinessLifeCycleManager blcm, BusinessQueryManager bqm)
			throws JAXRException {
		// Looked up in the registry on each call, so building or listing schemes costs one extra
		// query.
		ClassificationScheme uddiOrgTypes = bqm.findClassificationSchemeByName(
				null, "uddi-org:types");
		return blcm.createClassification(uddiOrgTypes, "categorization",
				"categorization");
	}

	@Override
	public void deleteOrganization(Organization organization)
			throws ServiceRegistryException {
		// Stays null if getJAXRConnection throws, and the finally block is then handed null; every
		// method here has this shape.
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			BusinessLifeCycleManager blcm = registryConnection
					.getRegistryService().getBusinessLifeCycleManager();

			// Only the key is sent, so the organization must be one that was read from or
			// published to the registry.
			checkResponse(blcm.deleteOrganizations(Collections
					.singletonList(organization.getKey())));
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public void deleteService(Organization organization, Service service)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			BusinessLifeCycleManager blcm = registryConnection
					.getRegistryService().getBusinessLifeCycleManager();

			// The registry delete runs first; if it is refused, checkResponse throws before the
			// in-memory removal and the organization object is left unchanged.
			checkResponse(blcm.deleteServices(Collections.singletonList(service
					.getKey())));
			// so that publishing the organization again does not bring the service back
			organization.removeService(service);
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public List<Service> getServicesClassifiedByTaxonomy(String taxonomyName,
			String taxonomyValue) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection
					.getRegistryService();
			BusinessLifeCycleManager blcm = registryService
					.getBusinessLifeCycleManager();
			BusinessQueryManager bqm = registryService
					.getBusinessQueryManager();

			ClassificationScheme scheme = bqm.findClassificationSchemeByName(
					null, taxonomyName);
			// The value is also used as the classification's name, which is the same shape
			// classifyServiceByTaxonomy stores.
			Classification classification = blcm.createClassification(scheme,
					taxonomyValue, taxonomyValue);
			// The null organization key searches all organizations and the % name pattern matches
			// every name, so only the classification narrows the result.
			BulkResponse response = bqm.findServices(null, null,
					Collections.singletonList("%"),
					Collections.singletonList(classification), null);

			// Copied into a fresh list that the caller may change.
			return new ArrayList<Service>(response.getCollection());
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public void addValueToClassificationScheme(
			ClassificationScheme classificationScheme, String value)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			BusinessLifeCycleManager blcm = registryConnection
					.getRegistryService().getBusinessLifeCycleManager();

			// UDDI keeps no parent for a concept, so the value is stored as a concept named
			// after it and classified by the scheme, which is how it is found back.
			Concept concept = blcm.createConcept(classificationScheme,
					blcm.createInternationalString(Locale.US, value), value);
			// Name and value are both the value, so getClassificationSchemeValues finds it with
			// value % and reads it back from the concept's name.
			concept.addClassification(blcm.createClassification(
					classificationScheme, value, value));
			// Saved at once, unlike the new* methods, and checked so that a refused save throws.
			checkResponse(blcm.saveConcepts(Collections.singletonList(concept)));
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public void deleteClassificationScheme(
			ClassificationScheme classificationScheme)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			BusinessLifeCycleManager blcm = registryConnection
					.getRegistryService().getBusinessLifeCycleManager();

			// Afterwards getClassificationSchemeByName returns null for this scheme's name, as the
			// test checks.
			checkResponse(blcm.deleteClassificationSchemes(Collections
					.singletonList(classificationScheme.getKey())));
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public ClassificationScheme newClassificationScheme(String schemeName,
			String schemeDescription) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection
					.getRegistryService();
			BusinessLifeCycleManager blcm = registryService
					.getBusinessLifeCycleManager();

			// Built in memory only, like newOrganization; publishClassificationScheme stores it.
			// The categorization mark is what getAllClassificationScheme lists by.
			ClassificationScheme scheme = blcm.createClassificationScheme(
					blcm.createInternationalString(Locale.US, schemeName),
					blcm.createInternationalString(Locale.US, schemeDescription));
			// The mark is looked up in the registry, which is why building a scheme in memory
			// still opens a connection.
			scheme.addClassification(categorizationMark(blcm,
					registryService.getBusinessQueryManager()));
			// Returned without a key; publishClassificationScheme must store it before
			// deleteClassificationScheme, which sends the key, can remove it.
			return scheme;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public ClassificationScheme getClassificationSchemeByName(String schemeName)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			BusinessQueryManager bqm = registryConnection.getRegistryService()
					.getBusinessQueryManager();

			// null when there is none; more than one match fails inside Scout
			return bqm.findClassificationSchemeByName(null, schemeName);
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public void classifyServiceByTaxonomy(Service service,
			ClassificationScheme classificationScheme, String value)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			BusinessLifeCycleManager blcm = registryConnection
					.getRegistryService().getBusinessLifeCycleManager();

			// The value is also given as the classification's name, because
			// getAllClassificationsForService reads values back from names.
			service.addClassification(blcm.createClassification(
					classificationScheme, value, value));
			// Saves the whole service object, so each call stores one more classification on it.
			checkResponse(blcm.saveServices(Collections.singletonList(service)));
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public List<ClassificationScheme> getAllClassificationScheme()
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection
					.getRegistryService();
			BusinessQueryManager bqm = registryService
					.getBusinessQueryManager();

			// Scout's findClassificationSchemes returns one scheme at most, so the schemes are
			// found as the concepts that carry the categorization mark, then read as schemes.
			// Scout's findConcepts asks for ten at most: the newest come first.
			Classification mark = categorizationMark(
					registryService.getBusinessLifeCycleManager(), bqm);
			// The % name pattern combined with the mark limits the concepts to categorization
			// schemes of any name.
			BulkResponse response = bqm.findConcepts(
					Collections.singletonList(FindQualifier.SORT_BY_DATE_DESC),
					Collections.singletonList("%"),
					Collections.singletonList(mark), null, null);

			List<ClassificationScheme> schemes = new ArrayList<ClassificationScheme>();
			// The key of each found concept is fetched again as a CLASSIFICATION_SCHEME, one
			// request per result, to get the scheme objects the caller needs.
			for (Object concept : response.getCollection()) {
				schemes.add((ClassificationScheme) bqm.getRegistryObject(
						((Concept) concept).getKey().getId(),
						LifeCycleManager.CLASSIFICATION_SCHEME));
			}
			// Empty when no concept carries the mark.
			return schemes;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public List<String> getClassificationSchemeValues(String schemeName)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection
					.getRegistryService();
			BusinessQueryManager bqm = registryService
					.getBusinessQueryManager();

			// The values are the concepts classified by the scheme with any value.
			ClassificationScheme scheme = bqm.findClassificationSchemeByName(
					null, schemeName);
			// Value % matches any value in this scheme only, so concepts of other schemes are left
			// out, as the two-scheme test checks.
			Classification anyValue = registryService
					.getBusinessLifeCycleManager().createClassification(scheme,
							"%", "%");
			// No find qualifiers are given, so the order is the registry's own; the test compares
			// the values as a set.
			BulkResponse response = bqm.findConcepts(null,
					Collections.singletonList("%"),
					Collections.singletonList(anyValue), null, null);

			List<String> values = new ArrayList<String>();
			for (Object concept : response.getCollection()) {
				// getValue reads the text for the default locale, and the names were stored under
				// Locale.US, which initRegistry makes the default.
				values.add(((Concept) concept).getName().getValue());
			}
			return values;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public List<String> getAllClassificationsForService(
			Organization organization, Service service)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			BusinessQueryManager bqm = registryConnection.getRegistryService()
					.getBusinessQueryManager();

			// Read back from the registry by the service's key, not from the passed object. Scout
			// reads a stored classification's value as empty, so the value is taken from its name,
			// which classifyServiceByTaxonomy sets to the value as well.
			Service stored = (Service) bqm.getRegistryObject(service.getKey()
					.getId(), LifeCycleManager.SERVICE);
			List<String> values = new ArrayList<String>();
			// Lists classifications from every scheme on the stored service, in the order the
			// registry returns them.
			for (Object classification : stored.getClassifications()) {
				values.add(((Classification) classification).getName()
						.getValue());
			}
			return values;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}
}
