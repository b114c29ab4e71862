/*
 * Stores and looks up ProcessMapping entities through the injected EntityManager, using named
 * queries that take a process id, a list of message ids, or a date together with a sedexId.
 */
package ch.admin.smclient.service;

import ch.admin.smclient.model.ProcessMapping;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.jboss.seam.annotations.AutoCreate;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

@Name("processMappingRepository")
@AutoCreate
public class ProcessMappingRepository {

	@In EntityManager entityManager;

	public void save(ProcessMapping processMapping) {
		entityManager.persist(processMapping);
	}
	

	public List<ProcessMapping> findAll() {
		return entityManager.createNamedQuery("processMapping.findAll").getResultList();
	}
	
	/**
	 * Loads every mapping for the process id and removes them one by one; if none match, nothing
	 * happens.
	 */
	public void removeProcess(Long processId) {
		Query query = entityManager.createNamedQuery("processMapping.findByProcessId");
		query.setParameter("processId", processId);
		List<ProcessMapping> mappings = query.getResultList();
		for (ProcessMapping mapping : mappings) {
			entityManager.remove(mapping);
		}
	}
	
	/**
	 * The whole list is bound to the single "ids" parameter of the named query.
	 */
	public List<ProcessMapping> findByMessageIds(List<String> messageIds) {
		Query query = entityManager.createNamedQuery("processMapping.findByMessageIds");
		query.setParameter("ids", messageIds);
		return query.getResultList();
	}
	
	/**
	 * Both parameters must be set before getResultList, or the query cannot run.
	 */
	public List<ProcessMapping> findByMessageUntilDate(Date messageDate, String sedexId) {
		Query query = entityManager.createNamedQuery("processMapping.findByMessageUntilDate");
		query.setParameter("messageDate", messageDate);
		query.setParameter("sedexId",sedexId);
		return query.getResultList();
	}
	
}
