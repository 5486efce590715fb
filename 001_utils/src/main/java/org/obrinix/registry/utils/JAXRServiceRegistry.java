/*
 * Builds a partial registry client on top of the JAXR API for organizations, services, service
 * bindings and classification schemes. Most operations open a fresh connection through
 * getJAXRConnection, get a query or life-cycle manager from the connection's registry service, run
 * one lookup or save, wrap any failure in ServiceRegistryException, and close the connection in a
 * finally block. The newOrganization, newService and newServiceBinding methods build objects that
 * are not yet saved, and publishOrganization and publishService save them later. Subclasses
 * implement the abstract taxonomy and delete operations. The JVM default locale is switched by
 * initRegistry and restored by finalizeRegistry, so the two must be called in that order.
 */
package org.obrinix.registry.utils;

import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;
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
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.SpecificationLink;

import org.freebxml.omar.client.xml.registry.util.JAXRUtility;

/**
 * Holds the connection handling and the generic queries and saves shared by registry back ends,
 * and leaves the taxonomy and delete operations abstract for subclasses.
 */
public abstract class JAXRServiceRegistry implements IServiceRegistry {

	/**
	 * Used for two things: it configures the factory, and it supplies the registry.username and
	 * registry.password values read each time a connection is opened.
	 */
	protected Properties properties = null;
	/**
	 * One factory serves the whole instance, and each registry call creates its own short-lived
	 * connection from it.
	 */
	protected ConnectionFactory connectionFactory = null;
	protected DataSource uddiDataSource = null;
	/**
	 * Holds the default locale saved by initRegistry so that finalizeRegistry can put it back. It
	 * stays null until initRegistry runs.
	 */
	protected Locale systemDefaultLocale = null;

	/**
	 * Leaves properties and connectionFactory null. A subclass using this constructor must set
	 * both before any method that calls getJAXRConnection.
	 */
	public JAXRServiceRegistry() throws ServiceRegistryException {

	}

	/**
	 * Gets the factory from JAXRUtility and passes it the whole property set. The same Properties
	 * reference is kept so that credentials can be read later.
	 */
	public JAXRServiceRegistry(Properties prop) throws ServiceRegistryException {
		try {
			properties = prop;
			connectionFactory = JAXRUtility.getConnectionFactory();
			connectionFactory.setProperties(properties);
		} catch (JAXRException jxre) {
			// The JAXRException is printed and then rethrown wrapped, so callers only deal with
			// ServiceRegistryException.
			System.out.println(jxre);
			throw new ServiceRegistryException(jxre);
		}
	}

	/**
	 * The constructor fills connectionFactory from JAXRUtility directly, not through this method.
	 */
	protected abstract ConnectionFactory getConnectionFactory()
			throws ServiceRegistryException;

	/**
	 * Returns an open, authenticated connection that the caller owns and must close, which every
	 * caller here does in its finally block. A missing registry.password property makes
	 * toCharArray throw a NullPointerException, and that lands in the catch below like any other
	 * failure.
	 */
	protected Connection getJAXRConnection() throws ServiceRegistryException {
		Connection connection = null;
		try {
			connection = connectionFactory.createConnection();

			String registryUser = properties.getProperty("registry.username");
			String registryPassword = properties
					.getProperty("registry.password");

			// Get the user's PasswordAuthentication
			PasswordAuthentication pa = new PasswordAuthentication(registryUser,
					registryPassword.toCharArray());
			// The connection gets a credential set that holds a single username and password pair.
			Set credentials = new HashSet();
			credentials.add(pa);
			connection.setCredentials(credentials);

			return connection;
		} catch (Exception e) {
			// The caller never receives a failed connection, so it has to be closed here.
			// Otherwise it would stay open.
			closeJAXRConnection(connection);
			throw new ServiceRegistryException(e);
		}
	}

	/**
	 * Accepts null and skips a connection that is already closed. Errors are printed and
	 * swallowed, so a call from a finally block cannot replace the exception the caller is already
	 * throwing.
	 */
	protected static void closeJAXRConnection(Connection aJAXRConnection) {
		try {
			if (aJAXRConnection != null) {
				if (!aJAXRConnection.isClosed()) {
					aJAXRConnection.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see org.obrinix.registry.utils.IServiceRegistry#getOrganizationsByName(java.lang.String)
	 */
	@Override
	public Organization[] getOrganizationsByName(String organizationName)
			throws ServiceRegistryException {
		// Returns every organization whose name matches the pattern, as an array in the order the
		// registry returned them. A query with no match gives a zero-length array.
		Connection registryConnection = null;

		try {
			registryConnection = getJAXRConnection();

			// First create the registry service object
			RegistryService registryService = registryConnection
					.getRegistryService();

			// Get registry objects
			BusinessQueryManager bqm = registryService
					.getBusinessQueryManager();

			// define find qualifiers
			Collection<String> findQualifiers = new ArrayList<String>();
			// Results come back sorted by name in descending order.
			findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
			Collection<String> namePatterns = new ArrayList<String>();
			// The caller's string is used as the name pattern as is, so a wildcard pattern such as
			// "%" (see getAllOrganizations) can return many organizations.
			namePatterns.add(organizationName);

			// Only the name filter is set. The classification, specification, external identifier
			// and external link arguments are null.
			BulkResponse response = bqm.findOrganizations(findQualifiers,
					namePatterns, null, null, null, null);

			Collection orgs = response.getCollection();

			System.out.println(" Orgs.size[" + orgs.size() + "]");
			// The array is sized from the collection and filled in iteration order, so the
			// descending name order is kept.
			Organization[] ret = new Organization[orgs.size()];
			int i = 0;
			for (Iterator it = orgs.iterator(); it.hasNext();) {
				ret[i] = (Organization) it.next();
				i++;
			}
			return ret;

		} catch (Exception e) {
			// Any failure is wrapped here, and the connection is still closed by the finally
			// block.
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/* (non-Javadoc)
	 * @see org.obrinix.registry.utils.IServiceRegistry#getOrganizationByName(java.lang.String)
	 */
	@Override
	public Organization getOrganizationByName(String organizationName)
			throws ServiceRegistryException {
		// Runs the same name query as getOrganizationsByName but expects at most one match.
		Connection registryConnection = null;

		try {
			registryConnection = getJAXRConnection();

			// First create the registry service object
			RegistryService registryService = registryConnection
					.getRegistryService();

			// Get registry objects
			BusinessQueryManager bqm = registryService
					.getBusinessQueryManager();

			// define find qualifiers
			Collection<String> findQualifiers = new ArrayList<String>();
			findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
			Collection<String> namePatterns = new ArrayList<String>();
			namePatterns.add(organizationName);

			BulkResponse response = bqm.findOrganizations(findQualifiers,
					namePatterns, null, null, null, null);

			Collection orgs = response.getCollection();

			System.out.println(" Orgs.size[" + orgs.size() + "]");
			// More than one match is an error. This exception is thrown inside the try, so it
			// reaches the caller wrapped once more by the catch below.
			if (orgs.size() > 1) {
				throw new ServiceRegistryException(
						"Found more than one result for this organization name");
			} else if (orgs.size() == 1) {
				return (Organization) orgs.toArray()[0];
			} else {
				// No match returns null rather than throwing, and
				// getServiceByOrganizationNameAndServiceName passes that null on.
				return null;
			}

		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public abstract void deleteOrganization(Organization organization)
			throws ServiceRegistryException;

	@Override
	public abstract void deleteService(Organization organization, Service service)
			throws ServiceRegistryException;

	@Override
	public abstract List<Service> getServicesClassifiedByTaxonomy(
			String taxonomyName, String taxonomyValue)
			throws ServiceRegistryException;

	/**
	 * Reloads the organization from the registry by its key id and lists that copy's services, so
	 * the result shows what is stored and not what was added locally. The argument must already
	 * have a key, for example one set by publishOrganization.
	 */
	@Override
	public List<Service> getServicesForOrganizations(Organization organization)
			throws ServiceRegistryException {

		Connection registryConnection = null;

		try {
			registryConnection = getJAXRConnection();

			// First create the registry service object
			RegistryService registryService = registryConnection
					.getRegistryService();

			// Get registry objects
			BusinessQueryManager bqm = registryService
					.getBusinessQueryManager();

			Organization org = (Organization) bqm.getRegistryObject(
					organization.getKey().getId(),
					LifeCycleManager.ORGANIZATION);

			List<Service> servicesList = new ArrayList<Service>();
			// Copies the untyped collection into a typed list. An organization with no services
			// gives an empty list.
			Collection services = org.getServices();
			Iterator svcIter = services.iterator();
			while (svcIter.hasNext()) {
				Service svc = (Service) svcIter.next();
				servicesList.add(svc);
			}
			return servicesList;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/* (non-Javadoc)
	 * @see org.obrinix.registry.utils.IServiceRegistry#publishOrganization(javax.xml.registry.infomodel.Organization)
	 */
	@Override
	public Organization publishOrganization(Organization organization)
			throws ServiceRegistryException {

		// Saves one organization and stores the key the registry assigns on the same object, which
		// is then returned. If the registry reports any exception, the method returns null instead
		// of throwing.
		Connection registryConnection = null;

		try {
			registryConnection = getJAXRConnection();
			// First create the registry service object
			RegistryService registryService = registryConnection
					.getRegistryService();
			// Next get the RegistryService Lifecycle Manager
			BusinessLifeCycleManager blcm = registryService
					.getBusinessLifeCycleManager();

			// The batch save API takes a collection, so the single organization is wrapped in a
			// one-element list.
			Collection orgs = new ArrayList();
			orgs.add(organization);
			BulkResponse bulkResponse = blcm.saveOrganizations(orgs);

			if (bulkResponse.getExceptions() == null) {
				Collection responses = bulkResponse.getCollection();
				// Only one organization was saved, so the first key in the response belongs to it.
				Key organizationKey = (Key) responses.iterator().next();
				organization.setKey(organizationKey);
			} else {
				return null;
			}
			return organization;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Publishes a service by attaching it, and any bindings, to its organization and saving the
	 * whole organization again. The service is returned only if that save succeeds.
	 */
	@Override
	public Service publishService(Organization organization, Service service,
			List<ServiceBinding> serviceBindings)
			throws ServiceRegistryException {

		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();

			Collection<Service> services = new ArrayList<Service>();
			// A null binding list is allowed, and the service is then published with whatever
			// bindings it already has.
			if (serviceBindings != null) {
				service.addServiceBindings(serviceBindings);
			}
			// The link is set in both directions: the service points to its organization, and the
			// organization's service collection gains the service.
			service.setProvidingOrganization(organization);
			services.add(service);
			organization.addServices(services);
			organization = publishOrganization(organization);
			// publishOrganization signals a registry-side failure with null, which is turned into
			// an exception naming the service. The catch below wraps it once more.
			if (organization == null) {
				throw new ServiceRegistryException("The registry refused service "
						+ service.getName().getValue());
			}

			return service;

		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/* (non-Javadoc)
	 * @see org.obrinix.registry.utils.IServiceRegistry#setWsdlLocation(java.lang.String, javax.xml.registry.infomodel.ServiceBinding, java.lang.String)
	 */
	@Override
	public ServiceBinding setWsdlLocation(String serviceName,
			ServiceBinding binding, String wsdlLocation)
			throws ServiceRegistryException {

		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			// First create the registry service object
			RegistryService registryService = registryConnection
					.getRegistryService();
			// Next get the RegistryService Lifecycle Manager
			BusinessLifeCycleManager blcm = registryService
					.getBusinessLifeCycleManager();
			// Get registry objects
			BusinessQueryManager bqm = registryService
					.getBusinessQueryManager();

			// finally publish WSDL location into the registry
			if (wsdlLocation != null) {

				// Create specification concept
				Concept specConcept = blcm
						.createConcept(
								null,
								blcm.createInternationalString("Concept for service "
										+ serviceName), "");

				// The description repeats the name text.
				InternationalString s = blcm
						.createInternationalString("Concept for service "
								+ serviceName);

				specConcept.setDescription(s);

				// Create and add WSDL external link
				ExternalLink wsdlLink = blcm.createExternalLink(wsdlLocation,
						serviceName + "WSDL");
				specConcept.addExternalLink(wsdlLink);

				// Set WSDL specification concept type.
				// Step 1: Find the ClassificationScheme for UDDI types
				String schemeName = "uddi-org:types";
				// Looks up the standard UDDI types taxonomy, with no find qualifiers.
				ClassificationScheme uddiOrgTypes = bqm
						.findClassificationSchemeByName(null, schemeName);

				// Step 2: Create a Classification with ClassificationScheme and
				// value
				Classification wsdlSpecClassification = blcm
						.createClassification(uddiOrgTypes,
								"wsdlSpec",
								"wsdlSpec");

				// Step 3: Add this classification to the Concept
				specConcept.addClassification(wsdlSpecClassification);

				// prepare and save concept information to the registry.
				Collection<Concept> concepts = new ArrayList<Concept>();
				concepts.add(specConcept);

				// The concept has to be saved first, because the specification link below refers
				// to the stored copy found by its key.
				BulkResponse concResponse = blcm.saveConcepts(concepts);
				Collection concExceptions = concResponse.getExceptions();
				String conceptKeyId = null;
				Key concKey = null;
				// A null exception collection means success. If the response has no key,
				// conceptKeyId stays null when it reaches getRegistryObject.
				if (concExceptions == null) {
					System.out.println("WSDL Specification Concept saved");

					Collection keys = concResponse.getCollection();
					Iterator<Key> keyIter = keys.iterator();
					if (keyIter.hasNext()) {
						concKey = keyIter.next();
						conceptKeyId = concKey.getId();
						System.out.println("Concept key is " + conceptKeyId);
					}

				} else {
					// Only the first registry exception is passed on, and the catch below wraps it
					// again.
					throw new ServiceRegistryException((Exception) concExceptions
							.iterator().next());
				}

				// Get the concept from its key so we can associate it with the
				// service
				Concept c = (Concept) bqm.getRegistryObject(conceptKeyId,
						LifeCycleManager.CONCEPT);
				SpecificationLink specLink = blcm.createSpecificationLink();

				specLink.setSpecificationObject(c);
				binding.addSpecificationLink(specLink);
			}

			return binding;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}

	}

	/**
	 * The connection is needed only to reach the life-cycle manager's factory methods. The
	 * organization is built in memory and must be passed to publishOrganization to be stored.
	 */
	@Override
	public Organization newOrganization(String organizationName, String organizationDescription) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();

			// First create the registry service object
			RegistryService registryService = registryConnection
					.getRegistryService();

			BusinessLifeCycleManager lifeCycleManager = registryService
					.getBusinessLifeCycleManager();

			// Create name for the Organization
			InternationalString iOrganizationName = lifeCycleManager
					.createInternationalString(Locale.US, organizationName);

			// The name and description are always created for Locale.US, whatever the JVM default
			// locale is.
			Organization organization = lifeCycleManager
					.createOrganization(iOrganizationName);

			// Create the Organization description
			InternationalString iOrganizationDescription = lifeCycleManager
					.createInternationalString(Locale.US,
							organizationDescription);
			organization.setDescription(iOrganizationDescription);

			return organization;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Like newOrganization, this builds an unsaved service with its name and description in
	 * Locale.US. publishService stores it later.
	 */
	@Override
	public Service newService(String serviceName, String serviceDescription) throws ServiceRegistryException {

		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			// First create the registry service object
			RegistryService registryService = registryConnection
					.getRegistryService();

			BusinessLifeCycleManager blcm = registryService
					.getBusinessLifeCycleManager();

			InternationalString iServiceName = blcm
					.createInternationalString(Locale.US, serviceName);

			// The service starts with no providing organization. publishService sets one.
			Service service = blcm.createService(iServiceName);

			// Create service description
			InternationalString iServiceDescription = blcm
					.createInternationalString(Locale.US, serviceDescription);
			service.setDescription(iServiceDescription);

			return service;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Builds an unsaved binding whose description is "Binding For X" for service name X and whose
	 * access URI is the given location. It is stored only when passed to publishService.
	 */
	@Override
	public ServiceBinding newServiceBinding(String serviceName, String serviceBindingLocation) throws ServiceRegistryException {

		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			
			// First create the registry service object
			RegistryService registryService = registryConnection
					.getRegistryService();

			BusinessLifeCycleManager blcm = registryService
					.getBusinessLifeCycleManager();

			// Create ServiceBinding for the endpoint
			ServiceBinding binding = blcm.createServiceBinding();

			// Create and set service binding description
			InternationalString iServiceBindingDescription = blcm
					.createInternationalString(Locale.US, "Binding For "
							+ serviceName);
			binding.setDescription(iServiceBindingDescription);

			// Do not validate the URI if it is not pointing to an UDDI
			// Registry.
			binding.setValidateURI(false);

			// This is set after validation is switched off, so the location is stored without the
			// provider's URI check.
			binding.setAccessURI(serviceBindingLocation);

			return binding;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public abstract void addValueToClassificationScheme(
			ClassificationScheme classificationScheme, String value)
			throws ServiceRegistryException;

	@Override
	public abstract void deleteClassificationScheme(
			ClassificationScheme classificationScheme)
			throws ServiceRegistryException;

	@Override
	public abstract ClassificationScheme newClassificationScheme(
			String schemeName, String schemeDescription)
			throws ServiceRegistryException;

	/**
	 * Uses the same save-and-take-key pattern as publishOrganization. On success the scheme gets
	 * the first returned key and is returned, and on a registry-reported failure the method
	 * returns null.
	 */
	@Override
	public ClassificationScheme publishClassificationScheme(
			ClassificationScheme classificationScheme)
			throws ServiceRegistryException {

		Connection registryConnection = null;

		try {
			registryConnection = getJAXRConnection();
			// First create the registry service object
			RegistryService registryService = registryConnection
					.getRegistryService();

			// Next get the RegistryService Lifecycle Manager
			BusinessLifeCycleManager blcm = registryService
					.getBusinessLifeCycleManager();

			Collection classifications = new ArrayList();
			classifications.add(classificationScheme);
			BulkResponse bulkResponse = blcm.saveClassificationSchemes(classifications);
			if (bulkResponse.getExceptions() == null) {
				Collection responses = bulkResponse.getCollection();
				Key classificationKey = (Key) responses.iterator().next();
				classificationScheme.setKey(classificationKey);
			} else {
				return null;
			}

			return classificationScheme;

		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public abstract ClassificationScheme getClassificationSchemeByName(
			String schemeName) throws ServiceRegistryException;

	/* (non-Javadoc)
	 * @see org.obrinix.registry.utils.IServiceRegistry#getServiceByOrganizationNameAndServiceName(java.lang.String, java.lang.String)
	 */
	@Override
	public Service getServiceByOrganizationNameAndServiceName(
			String organizationName, String serviceName)
			throws ServiceRegistryException {
		// An unknown organization name gives null here. The next call then fails on getKey, and
		// that failure comes back as ServiceRegistryException.
		Organization org = getOrganizationByName(organizationName);
		return getServiceByOrganizationAndServiceName(org, serviceName);
	}

	/* (non-Javadoc)
	 * @see org.obrinix.registry.utils.IServiceRegistry#getServiceByOrganizationAndServiceName(javax.xml.registry.infomodel.Organization, java.lang.String)
	 */
	@Override
	public Service getServiceByOrganizationAndServiceName(
			Organization organization, String serviceName)
			throws ServiceRegistryException {

		// Finds a service by name within one organization, using the organization's key. The
		// organization must already be published so that it has a key.
		Connection registryConnection = null;

		try {
			registryConnection = getJAXRConnection();

			// First create the registry service object
			RegistryService registryService = registryConnection
					.getRegistryService();

			// Get registry objects
			BusinessLifeCycleManager blcm = registryService
					.getBusinessLifeCycleManager();
			BusinessQueryManager bqm = registryService
					.getBusinessQueryManager();

			// define find qualifiers
			Collection<String> findQualifiers = new ArrayList<String>();
			findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
			Collection<String> namePatterns = new ArrayList<String>();
			namePatterns.add(serviceName);

			// The query is limited to the organization's key and the name pattern. The
			// find-qualifier, classification and specification arguments are null.
			BulkResponse response = bqm.findServices(organization.getKey(),
					null, namePatterns, null, null);

			Collection services = response.getCollection();

			// A name that matches several services is an error, and the catch below wraps it
			// again.
			if (services.size() > 1) {
				throw new ServiceRegistryException(
						" Founded more that one service named ["
								+ serviceName + "] in Organization["
								+ organization.getName() + "]");
			}

			// With no match, next() throws NoSuchElementException, which is wrapped. So a missing
			// service raises an exception, whereas getOrganizationByName returns null.
			return (Service) services.iterator().next();

		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public abstract void classifyServiceByTaxonomy(Service service,
			ClassificationScheme classificationScheme, String value)
			throws ServiceRegistryException;

	/**
	 * Works only on the in-memory service and opens no connection. The removal reaches the
	 * registry only when the service is saved again, for example through publishService.
	 */
	@Override
	public void removeAllClassificationForService(Service service)
			throws ServiceRegistryException {
		try {
			// The collection returned by the service is passed straight back to
			// removeClassifications, so every classification is removed.
			Collection classifications = service.getClassifications();
			service.removeClassifications(classifications);
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}
	}

	@Override
	public abstract List<ClassificationScheme> getAllClassificationScheme()
			throws ServiceRegistryException;

	/* (non-Javadoc)
	 * @see org.obrinix.registry.utils.IServiceRegistry#getAllOrganizations()
	 */
	@Override
	public List<Organization> getAllOrganizations()
			throws ServiceRegistryException {
		// Lists every organization by querying with the wildcard name pattern, sorted by name in
		// descending order, and returns them as a typed list.
		Connection registryConnection = null;

		try {
			registryConnection = getJAXRConnection();

			// First create the registry service object
			RegistryService registryService = registryConnection
					.getRegistryService();

			// Get registry objects
			BusinessQueryManager bqm = registryService
					.getBusinessQueryManager();

			// define find qualifiers
			Collection<String> findQualifiers = new ArrayList<String>();
			findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
			Collection<String> namePatterns = new ArrayList<String>();
			// In JAXR name patterns, "%" is the wildcard that matches any name.
			namePatterns.add("%");

			BulkResponse response = bqm.findOrganizations(findQualifiers,
					namePatterns, null, null, null, null);

			Collection<Organization> orgs = response.getCollection();

			List<Organization> result = new ArrayList<Organization>();
			for (Organization org : orgs) {
				result.add(org);
			}
			return result;

		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public abstract List<String> getClassificationSchemeValues(String schemeName)
			throws ServiceRegistryException;

	@Override
	public abstract List<String> getAllClassificationsForService(
			Organization organization, Service service)
			throws ServiceRegistryException;

	/**
	 * Restores the default locale saved by initRegistry. If initRegistry was never called, the
	 * saved value is null and Locale.setDefault throws a NullPointerException.
	 */
	@Override
	public void finalizeRegistry() {
		Locale.setDefault(systemDefaultLocale);
	}

	@Override
	public void initRegistry() {
		// The default locale is JVM-wide, so switching it to US affects other code in the process
		// until finalizeRegistry restores the saved value.
		systemDefaultLocale = Locale.getDefault();
		// set the US locale by default
		Locale.setDefault(Locale.US);
	}
}
