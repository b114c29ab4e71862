/*
 * Tests ProcessMappingRepository and PropertyRepository against the JPA persistence unit
 * "smclient", with no container: each repository gets the test's EntityManager assigned to its
 * entityManager field by hand. Every test runs inside one transaction that openUnit begins and
 * closeUnit rolls back, so nothing persisted outlives a test. Before each test two mandants,
 * "1-1-1" and "2-2-2", are persisted. Helpers then save rows dated a set number of days back, and
 * results are compared as sets where order is not asserted.
 */
package ch.admin.smclient.service;

import static org.junit.Assert.assertEquals;

import ch.admin.smclient.model.Mandant;
import ch.admin.smclient.model.ProcessMapping;
import ch.admin.smclient.model.Property;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProcessMappingRepositoryTest {

	private EntityManagerFactory factory;
	private EntityManager entityManager;
	private ProcessMappingRepository repository = new ProcessMappingRepository();
	private Mandant mandant;
	private Mandant otherMandant;

	@Before
	public void openUnit() {
		factory = Persistence.createEntityManagerFactory("smclient");
		entityManager = factory.createEntityManager();
		// Must be set before any save or query, since the repository is not injected here.
		repository.entityManager = entityManager;
		entityManager.getTransaction().begin();
		mandant = mandant("1-1-1");
		otherMandant = mandant("2-2-2");
	}

	@After
	public void closeUnit() {
		// Rolling back rather than committing discards every mandant, mapping and property the
		// test wrote.
		entityManager.getTransaction().rollback();
		factory.close();
	}

	private Mandant mandant(String sedexId) {
		Mandant mandant = new Mandant();
		mandant.setId(sedexId);
		entityManager.persist(mandant);
		return mandant;
	}

	private ProcessMapping save(Mandant mandant, long processId, String messageId, int daysAgo) {
		ProcessMapping mapping = new ProcessMapping();
		mapping.setMandant(mandant);
		mapping.setProcessId(processId);
		mapping.setMessageId(messageId);
		mapping.setMessageDate(daysAgo(daysAgo));
		repository.save(mapping);
		return mapping;
	}

	private static Date daysAgo(int days) {
		// The 24L keeps the product a long: for 30 days, 2,592,000,000 ms would overflow an int.
		return new Date(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000);
	}

	/**
	 * Comparing HashSets ignores the order in which a query returns its rows.
	 */
	private static Set<Object> set(Collection<?> items) {
		return new HashSet<Object>(items);
	}

	@Test
	public void findsAndRemovesTheMappings() {
		ProcessMapping old = save(mandant, 1, "m1", 10);
		ProcessMapping recent = save(mandant, 1, "m2", 1);
		ProcessMapping other = save(otherMandant, 2, "m3", 10);

		assertEquals(set(Arrays.asList(old, recent, other)), set(repository.findAll()));
		assertEquals(set(Arrays.asList(old, other)), set(repository.findByMessageIds(Arrays.asList("m1", "m3"))));
		// The cutoff is five days back. old (10 days) falls before it, recent (1 day) falls after
		// it, and other belongs to 2-2-2, so only old matches.
		assertEquals(Arrays.asList(old), repository.findByMessageUntilDate(daysAgo(5), "1-1-1"));

		// No mapping has process id 3, so all three rows remain.
		repository.removeProcess(3L);
		assertEquals(3, repository.findAll().size());
		// Both old and recent carry process id 1, so only other is left.
		repository.removeProcess(1L);
		assertEquals(Arrays.asList(other), repository.findAll());
	}

	@Test
	public void findsTheMandantsProperties() {
		property(mandant, "backup.dir", "/backup");
		property(mandant, "backup.fulldb.enabled", "true");
		property(otherMandant, "backup.dir", "/other");
		PropertyRepository propertyRepository = new PropertyRepository();
		propertyRepository.entityManager = entityManager;

		// Only 1-1-1's two properties are returned; the backup.dir of 2-2-2 must not leak in.
		Properties properties = propertyRepository.findByMandant("1-1-1");
		assertEquals(2, properties.size());
		assertEquals("/backup", properties.getProperty("backup.dir"));
		assertEquals("/other", propertyRepository.findByName("2-2-2", "backup.dir").getValue());
	}

	private void property(Mandant mandant, String name, String value) {
		Property property = new Property();
		property.setMandant(mandant);
		property.setName(name);
		property.setValue(value);
		entityManager.persist(property);
	}
}
