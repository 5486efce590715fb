/*
 * Command-line tool that publishes an Engineering organization and prints its registry key. It
 * wraps the work in initRegistry and finalizeRegistry, so the JVM locale is restored even when
 * publishing fails; registry.properties must be on the classpath.
 */
package org.obrinix.registry.utils.test;

import javax.xml.registry.infomodel.Organization;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.JAXRServiceRegistryImpl;

public class CreateOrganization {
    public static void main(String[] args) throws Exception {
        IServiceRegistry serviceRegistry = new JAXRServiceRegistryImpl();
        serviceRegistry.initRegistry();
        try {
            // Publish the organization that TestCreateServices adds its services to
            Organization engiOrg = serviceRegistry.newOrganization("Engineering", "Engineering department");
            serviceRegistry.publishOrganization(engiOrg);
            System.out.println("Engineering published with key " + engiOrg.getKey().getId());
        } finally {
            serviceRegistry.finalizeRegistry();
        }
    }
}
