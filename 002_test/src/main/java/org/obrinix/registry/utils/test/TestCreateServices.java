/*
 * Standalone program that publishes two services under the "Engineering" organization through the
 * registry. It initializes the registry, looks up the organization, then builds each service with
 * one binding that gives its access URI and publishes them one at a time. A single bindings list
 * is shared between the two publish calls, then the registry is finalized.
 */
package org.obrinix.registry.utils.test;

import java.util.ArrayList;
import java.util.List;

import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.JAXRServiceRegistryImpl;

public class TestCreateServices {
    public static void main(String[] args) {
        IServiceRegistry serviceRegistry = null;
        try {
            serviceRegistry = new JAXRServiceRegistryImpl();
            serviceRegistry.initRegistry();
            
            // This organization is the owner passed to both publishService calls below.
            Organization engiOrg = serviceRegistry.getOrganizationByName("Engineering");
            
            // Create first service
            Service service1 = serviceRegistry.newService("service1", "Description for service1");
            // Only service1 gets a version, major 10 and minor 1; service2 leaves its versions
            // unset.
            service1.setMajorVersion(10);
            service1.setMinorVersion(1);
            ServiceBinding serviceBinding1 = serviceRegistry.newServiceBinding("service1", "http://localhost:8080/Service1");
            List<ServiceBinding> bindings = new ArrayList<ServiceBinding>();
            bindings.add(serviceBinding1);
            serviceRegistry.publishService(engiOrg, service1, bindings);
            
            // Create second service
            bindings.clear();
            // The bindings list was cleared just above, so service2 is published with only its own
            // binding.
            Service service2 = serviceRegistry.newService("service2", "Description for service2");
            ServiceBinding serviceBinding2 = serviceRegistry.newServiceBinding("service2", "http://localhost:8080/Service2");
            bindings.add(serviceBinding2);
            serviceRegistry.publishService(engiOrg, service2, bindings);

            serviceRegistry.finalizeRegistry();
            
        } catch (Exception e) {
            // Any failure above is only printed, and the finally block still runs.
            e.printStackTrace();
        } finally {
            serviceRegistry.finalizeRegistry();
        }
    }
}
