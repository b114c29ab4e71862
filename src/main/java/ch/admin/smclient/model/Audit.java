/*
 * Maps an audit row with a generated id, linked many-to-one to a mandant and to a message. The
 * message link owns the relation that Message.auditTrail mirrors, so setMessage is what places the
 * row in a trail.
 */
package ch.admin.smclient.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * One entry of a message's audit trail.
 */
@Entity
public class Audit implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;

	@ManyToOne
	private Mandant mandant;

	@ManyToOne
	private Message message;

	public void setId(Long id) {
		this.id = id;
	}

	public void setMandant(Mandant mandant) {
		this.mandant = mandant;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}
