/*
 * Reads a mandant's Property rows through the named queries, either all of them as a Properties
 * object or a single one by name.
 */
package ch.admin.smclient.service;

import ch.admin.smclient.model.Property;

import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.jboss.seam.annotations.AutoCreate;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

@Name("propertyRepository")
@AutoCreate
public class PropertyRepository {

	@In EntityManager entityManager;

	/**
	 * The mandant's stored properties as name=value.
	 */
	public Properties findByMandant(String sedexId) {
		Query query = entityManager.createNamedQuery("property.findByMandant");
		query.setParameter("sedexId", sedexId);
		List<Property> rows = query.getResultList();
		Properties properties = new Properties();
		for (Property property : rows) {
			// Rows with the same name overwrite one another, and the last one read wins. A null
			// value makes setProperty throw, because Hashtable allows no nulls.
			properties.setProperty(property.getName(), property.getValue());
		}
		return properties;
	}

	public Property findByName(String sedexId, String name) {
		Query query = entityManager.createNamedQuery("property.findByName");
		query.setParameter("sedexId", sedexId);
		query.setParameter("name", name);
		// Throws NoResultException when no row matches and NonUniqueResultException when several
		// do.
		return (Property) query.getSingleResult();
	}
}
