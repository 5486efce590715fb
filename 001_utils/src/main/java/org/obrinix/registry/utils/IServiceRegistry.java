/*
 * Defines the operations callers use on an XML registry through the JAXR information model:
 * organizations own services, services carry bindings with access URIs and WSDL links, and
 * classification schemes hold values that services are classified by. Objects are built with the
 * new* methods, stored with publish*, and found again by name, key or classification. Every
 * failure comes out as a ServiceRegistryException. A caller wraps its work in initRegistry and
 * finalizeRegistry, as CreateOrganization does.
 */
package org.obrinix.registry.utils;

import java.util.List;

import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

/**
 * Publishes and looks up organizations, services, bindings, WSDL links and classification schemes
 * in an XML registry. The new* methods build objects in memory only; publish* stores them.
 */
public interface IServiceRegistry {

	/**
	 * Takes a name pattern in which % matches any run of characters; the tests expect the
	 * later-published match first.
	 */
	Organization[] getOrganizationsByName(String organizationName)
			throws ServiceRegistryException;

	/**
	 * The tests expect null when no organization has the name, and a ServiceRegistryException when
	 * the pattern matches more than one.
	 */
	Organization getOrganizationByName(String organizationName)
			throws ServiceRegistryException;

	void deleteOrganization(Organization organization)
			throws ServiceRegistryException;

	void deleteService(Organization organization, Service service)
			throws ServiceRegistryException;

	List<Service> getServicesClassifiedByTaxonomy(String taxonomyName,
			String taxonomyValue) throws ServiceRegistryException;

	List<Service> getServicesForOrganizations(Organization organization)
			throws ServiceRegistryException;

	Organization publishOrganization(Organization organization)
			throws ServiceRegistryException;

	/**
	 * The bindings are stored with the service; the tests pass null when there are none.
	 */
	Service publishService(Organization organization, Service service,
			List<ServiceBinding> serviceBindings) throws ServiceRegistryException;

	/**
	 * The WSDL link is added to the binding object passed in, and callers read it back through
	 * that binding's specification links.
	 */
	ServiceBinding setWsdlLocation(String serviceName, ServiceBinding binding,
			String wsdlLocation) throws ServiceRegistryException;

	Organization newOrganization(String organizationName,
			String organizationDescription) throws ServiceRegistryException;

	Service newService(String serviceName, String serviceDescription)
			throws ServiceRegistryException;

	ServiceBinding newServiceBinding(String serviceName,
			String serviceBindingLocation) throws ServiceRegistryException;

	void addValueToClassificationScheme(
			ClassificationScheme classificationScheme, String value)
			throws ServiceRegistryException;

	void deleteClassificationScheme(ClassificationScheme classificationScheme)
			throws ServiceRegistryException;

	ClassificationScheme newClassificationScheme(String schemeName,
			String schemeDescription) throws ServiceRegistryException;

	ClassificationScheme publishClassificationScheme(
			ClassificationScheme classificationScheme)
			throws ServiceRegistryException;

	ClassificationScheme getClassificationSchemeByName(String schemeName)
			throws ServiceRegistryException;

	Service getServiceByOrganizationNameAndServiceName(String organizationName,
			String serviceName) throws ServiceRegistryException;

	Service getServiceByOrganizationAndServiceName(Organization organization,
			String serviceName) throws ServiceRegistryException;

	void classifyServiceByTaxonomy(Service service,
			ClassificationScheme classificationScheme, String value)
			throws ServiceRegistryException;

	void removeAllClassificationForService(Service service)
			throws ServiceRegistryException;

	List<ClassificationScheme> getAllClassificationScheme()
			throws ServiceRegistryException;

	List<Organization> getAllOrganizations() throws ServiceRegistryException;

	List<String> getClassificationSchemeValues(String schemeName)
			throws ServiceRegistryException;

	List<String> getAllClassificationsForService(Organization organization,
			Service service) throws ServiceRegistryException;

	// Sets the JVM's default locale to US until finalizeRegistry restores the previous one.
	void initRegistry();

	/**
	 * Call it after initRegistry, in a finally block as CreateOrganization does, so the locale
	 * comes back even when a call fails.
	 */
	void finalizeRegistry();
}
