/*
 * Maps a message row with a generated id and its mandant; its audit trail is read from the audits
 * whose message link points at it.
 */
package ch.admin.smclient.model;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;

	@ManyToOne
	private Mandant mandant;

	/**
	 * This is the inverse side, so adding to this list stores nothing; an Audit joins the trail
	 * through Audit.setMessage.
	 */
	@OneToMany(mappedBy = "message")
	private List<Audit> auditTrail;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMandant(Mandant mandant) {
		this.mandant = mandant;
	}

	public List<Audit> getAuditTrail() {
		return auditTrail;
	}
}
