/*
 * Binds a version element's optional validFrom and validTo attributes as raw strings; an absent
 * attribute stays null, and MessageDefinitionTest expects such an open bound to count as
 * unlimited.
 */
package ch.admin.smclient.model.validate.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A version of a message definition with its validity, dates as dd.MM.yyyy.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Version {

	@XmlAttribute
	protected String validFrom;
	@XmlAttribute
	protected String validTo;

	public String getValidFrom() {
		return validFrom;
	}

	public String getValidTo() {
		return validTo;
	}
}
