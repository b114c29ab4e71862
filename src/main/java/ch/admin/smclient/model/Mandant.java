/*
 * Maps a mandant keyed by its sedexId string; the key is not generated, so setId must run before
 * persist.
 */
package ch.admin.smclient.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * A client of the application, identified by its sedexId.
 */
@Entity
public class Mandant implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
