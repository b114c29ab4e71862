/*
 * Maps a numeric process id to a message id and date for one mandant. The named queries select all
 * mappings, those of one process, those of a set of message ids, or a mandant's mappings dated up
 * to a given instant.
 */
package ch.admin.smclient.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Maps a process to one of its messages.
 */
@Entity
@NamedQueries({
	@NamedQuery(name = "processMapping.findAll", query = "SELECT p FROM ProcessMapping p"),
	@NamedQuery(name = "processMapping.findByProcessId", query = "SELECT p FROM ProcessMapping p WHERE p.processId = :processId"),
	@NamedQuery(name = "processMapping.findByMessageIds", query = "SELECT p FROM ProcessMapping p WHERE p.messageId IN (:ids)"),
	@NamedQuery(name = "processMapping.findByMessageUntilDate", query = "SELECT p FROM ProcessMapping p WHERE p.messageDate <= :messageDate AND p.mandant.id = :sedexId")
})
public class ProcessMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;

	private Long processId;

	// Stored as text, not as the Long id of Message; ComponentsExample stores String.valueOf of
	// that id.
	private String messageId;

	@Temporal(TemporalType.TIMESTAMP)
	private Date messageDate;

	@ManyToOne
	private Mandant mandant;

	public void setProcessId(Long processId) {
		this.processId = processId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setMessageDate(Date messageDate) {
		this.messageDate = messageDate;
	}

	public void setMandant(Mandant mandant) {
		this.mandant = mandant;
	}
}
