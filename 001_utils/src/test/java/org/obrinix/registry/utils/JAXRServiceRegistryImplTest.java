/*
 * Integration tests that run JAXRServiceRegistryImpl against a live registry through
 * IServiceRegistry, with JUnit making a fresh instance for each test method. Each test publishes
 * its own organizations, services and schemes under names that start with a per-instance run tag.
 * It then reads them back by name, key or classification and checks the results. The WSDL test
 * skips JAXR and asks the UDDI inquiry service directly for the stored tModel.
 */
package org.obrinix.registry.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ClassificationScheme;

import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.SpecificationLink;

import org.apache.juddi.v3.client.config.UDDIClerkManager;
import org.junit.Test;
import org.uddi.api_v3.GetTModelDetail;
import org.uddi.api_v3.TModel;
import org.uddi.v3_service.UDDIInquiryPortType;

/**
 * Runs against the jUDDI registry that registry.properties names; names are unique to each run.
 */
public class JAXRServiceRegistryImplTest {

	/**
	 * The milliseconds keep these names apart from earlier runs, so patterns such as run + "-%"
	 * match only this run's organizations.
	 */
	private final String run = "RUT" + System.currentTimeMillis();
	private final IServiceRegistry registry;

	/**
	 * Building the registry loads registry.properties, so a missing file makes every test fail at
	 * construction.
	 */
	public JAXRServiceRegistryImplTest() throws ServiceRegistryException {
		registry = new JAXRServiceRegistryImpl();
	}

	private Organization publishedOrganization(String name) throws ServiceRegistryException {
		return registry.publishOrganization(registry.newOrganization(name, "Test organization"));
	}

	@Test
	public void organizationsAreFoundByName() throws Exception {
		Organization a = publishedOrganization(run + "-a");
		publishedOrganization(run + "-b");

		// Compared by key id, because the lookup returns a separate object.
		assertEquals(a.getKey().getId(), registry.getOrganizationByName(run + "-a").getKey().getId());
		assertNull(registry.getOrganizationByName(run + "-none"));
		// The % after the run tag matches both organizations of this run and nothing else.
		Organization[] found = registry.getOrganizationsByName(run + "-%");
		assertEquals(2, found.length);
		// b was published after a and comes first, so the order is newest first.
		assertEquals(run + "-b", found[0].getName().getValue());
		assertEquals(run + "-a", found[1].getName().getValue());
		try {
			// The same pattern on the single-result lookup must throw rather than pick one.
			registry.getOrganizationByName(run + "-%");
			fail("two organizations match");
		} catch (ServiceRegistryException expected) {
		}
	}

	@Test
	public void publishedServiceIsReadBackWithItsBinding() throws Exception {
		Organization org = publishedOrganization(run + "-services");
		Service service = registry.newService("svc", "Test service");
		ServiceBinding binding = registry.newServiceBinding("svc", "http://localhost:8080/" + run);
		registry.publishService(org, service, Collections.singletonList(binding));

		List<Service> services = registry.getServicesForOrganizations(org);
		assertEquals(1, services.size());
		assertEquals("svc", services.get(0).getName().getValue());
		Service found = registry.getServiceByOrganizationNameAndServiceName(run + "-services", "svc");
		// The access URI is read back through the service found by organization and service name,
		// not through the published object.
		ServiceBinding foundBinding = (ServiceBinding) found.getServiceBindings().iterator().next();
		assertEquals("http://localhost:8080/" + run, foundBinding.getAccessURI());
		try {
			registry.getServiceByOrganizationNameAndServiceName(run + "-services", "unknown");
			fail("no such service");
		} catch (ServiceRegistryException expected) {
		}
		// UDDI takes names of at most 255 characters.
		String tooLong = new String(new char[256]).replace('\0', 'x');
		try {
			// Null stands for no bindings, so the failure must come from the name length alone.
			registry.publishService(org, registry.newService(tooLong, "Test service"), null);
			fail("the registry refuses the service");
		} catch (ServiceRegistryException expected) {
		}
	}

	@Test
	public void wsdlLocationIsLinkedToTheBinding() throws Exception {
		String wsdl = "http://localhost:8080/" + run + "?wsdl";
		ServiceBinding binding = registry.newServiceBinding("svc", "http://localhost:8080/" + run);
		// The binding is never published, so the stored tModel found below by key must come from
		// setWsdlLocation itself.
		registry.setWsdlLocation("svc", binding, wsdl);

		SpecificationLink link = (SpecificationLink) binding.getSpecificationLinks().iterator().next();
		Concept concept = (Concept) link.getSpecificationObject();
		// Scout does not read a concept's overview docs back, so the stored tModel is asked directly.
		GetTModelDetail get = new GetTModelDetail();
		get.getTModelKey().add(concept.getKey().getId());
		// The UDDI client takes its settings from META-INF/uddi.xml and uses its transport named
		// default.
		UDDIInquiryPortType inquiry = new UDDIClerkManager("META-INF/uddi.xml").getTransport("default")
				.getUDDIInquiryService();
		TModel stored = inquiry.getTModelDetail(get).getTModel().get(0);
		assertEquals(wsdl, stored.getOverviewDoc().get(0).getOverviewURL().getValue());
	}

	private ClassificationScheme publishedScheme(String name) throws ServiceRegistryException {
		return registry.publishClassificationScheme(registry.newClassificationScheme(name, "Test scheme"));
	}

	/**
	 * Key ids go into a set so that membership can be checked without regard to order.
	 */
	private static Set<String> keys(List<ClassificationScheme> schemes) throws JAXRException {
		Set<String> keys = new HashSet<String>();
		for (ClassificationScheme scheme : schemes) {
			keys.add(scheme.getKey().getId());
		}
		return keys;
	}

	@Test
	public void schemesAreListedFoundAndDeleted() throws Exception {
		ClassificationScheme kept = publishedScheme(run + "-kept");
		ClassificationScheme deleted = publishedScheme(run + "-deleted");

		assertEquals(kept.getKey().getId(), registry.getClassificationSchemeByName(run + "-kept").getKey().getId());
		assertEquals(deleted.getKey().getId(), registry.getClassificationSchemeByName(run + "-deleted").getKey().getId());
		Set<String> all = keys(registry.getAllClassificationScheme());
		// Only membership is checked, since schemes from other runs may be listed too.
		assertTrue(all.contains(kept.getKey().getId()) && all.contains(deleted.getKey().getId()));

		registry.deleteClassificationScheme(deleted);
		// The name lookup for a deleted scheme yields null rather than an exception, while the
		// other scheme is still found.
		assertNull(registry.getClassificationSchemeByName(run + "-deleted"));
		assertNotNull(registry.getClassificationSchemeByName(run + "-kept"));
	}

	@Test
	public void eachSchemeListsItsOwnValues() throws Exception {
		ClassificationScheme colours = publishedScheme(run + "-colours");
		ClassificationScheme sizes = publishedScheme(run + "-sizes");
		registry.addValueToClassificationScheme(colours, "red");
		registry.addValueToClassificationScheme(colours, "blue");
		registry.addValueToClassificationScheme(sizes, "large");

		// Compared as sets because the values come back in the registry's order; sizes has one
		// value, so a list compares the same way.
		assertEquals(new HashSet<String>(Arrays.asList("red", "blue")),
				new HashSet<String>(registry.getClassificationSchemeValues(run + "-colours")));
		assertEquals(Arrays.asList("large"), registry.getClassificationSchemeValues(run + "-sizes"));
	}

	@Test
	public void servicesAreFoundByTheirClassification() throws Exception {
		ClassificationScheme scheme = publishedScheme(run + "-tiers");
		Organization org = publishedOrganization(run + "-classified");
		registry.publishService(org, registry.newService("gold", "Test service"), null);
		registry.publishService(org, registry.newService("silver", "Test service"), null);
		Service gold = registry.getServiceByOrganizationAndServiceName(org, "gold");
		registry.classifyServiceByTaxonomy(gold, scheme, "tier1");
		// Silver is classified by the same scheme with another value, so the search for tier1 must
		// leave it out.
		registry.classifyServiceByTaxonomy(registry.getServiceByOrganizationAndServiceName(org, "silver"), scheme, "tier2");

		List<Service> found = registry.getServicesClassifiedByTaxonomy(run + "-tiers", "tier1");
		assertEquals(1, found.size());
		assertEquals(gold.getKey().getId(), found.get(0).getKey().getId());
		// Both the classification search and the read-back must show only the value given to gold.
		assertEquals(Arrays.asList("tier1"), registry.getAllClassificationsForService(org, gold));
	}

	@Test
	public void deletesRemoveOnlyWhatTheyName() throws Exception {
		Organization org = publishedOrganization(run + "-deletes");
		registry.publishService(org, registry.newService("gone", "Test service"), null);
		registry.publishService(org, registry.newService("stays", "Test service"), null);
		// Fetched from the registry so that deleteService gets a service with its registry key.
		Service gone = registry.getServiceByOrganizationAndServiceName(org, "gone");

		registry.deleteService(org, gone);
		List<Service> services = registry.getServicesForOrganizations(org);
		assertEquals(1, services.size());
		assertEquals("stays", services.get(0).getName().getValue());
		// The organization, which still holds stays, is deleted afterwards, and a lookup by its
		// name then finds nothing.
		registry.deleteOrganization(org);
		assertNull(registry.getOrganizationByName(run + "-deletes"));
	}

	@Test
	public void initRegistrySetsUsLocaleUntilFinalize() {
		Locale before = Locale.getDefault();
		try {
			// Germany differs from US, so both the switch and the restore can be seen.
			Locale.setDefault(Locale.GERMANY);
			registry.initRegistry();
			assertEquals(Locale.US, Locale.getDefault());
			registry.finalizeRegistry();
			assertEquals(Locale.GERMANY, Locale.getDefault());
		} finally {
			// Puts back the JVM default from before the test, even when an assertion fails.
			Locale.setDefault(before);
		}
	}
}
