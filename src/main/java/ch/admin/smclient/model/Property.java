/*
 * Maps one name-value setting of a mandant. PropertyRepository reads a mandant's rows into a
 * Properties object or fetches one row by mandant and name.
 */
package ch.admin.smclient.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * One configuration value of a mandant.
 */
@Entity
@NamedQueries({
	// findByName is read with getSingleResult, so it relies on each name occurring once per
	// mandant.
	@NamedQuery(name = "property.findByMandant", query = "SELECT p FROM Property p WHERE p.mandant.id = :sedexId"),
	@NamedQuery(name = "property.findByName", query = "SELECT p FROM Property p WHERE p.mandant.id = :sedexId AND p.name = :name")
})
public class Property implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;

	@ManyToOne
	private Mandant mandant;

	private String name;

	// VALUE is a reserved word of SQL
	@Column(name = "propertyValue")
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setMandant(Mandant mandant) {
		this.mandant = mandant;
	}
}
