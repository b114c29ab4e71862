/*
 * Maps the JAXB root element message by field access to a message kind: its name, a list of dated
 * versions, an optional answer, type and subtype attributes, and three optional attributes.
 * Besides the plain accessors, it picks the version valid today by parsing each version's
 * validFrom and validTo strings as day.month.year and comparing them with the current time.
 */
package ch.admin.smclient.model.validate.message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"name",
		"version",
		"answer"
})
@XmlRootElement(name = "message")
public class MessageDefinition {

	// Elements are written in propOrder order name, version, answer. type and subtype are required
	// attributes, and the two boolean attributes are false when absent.
	@XmlElement(required = true)
	protected String name;
	@XmlElement(required = true)
	protected List<Version> version;
	protected Answer answer;
	@XmlAttribute(required = true)
	protected String type;
	@XmlAttribute(required = true)
	protected String subtype;
	@XmlAttribute
	protected boolean inFormService;

    @XmlAttribute
    protected boolean sendWithoutProtocolReceipt;

    @XmlAttribute
    protected String customViewName;

	/**
	 * Ruft den Wert der name-Eigenschaft ab.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getName() {
		return name;
	}

	/**
	 * Legt den Wert der name-Eigenschaft fest.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the version property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getVersion().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Version }
	 * 
	 * 
	 */
	public List<Version> getVersion() {
		// The list is created on first access so callers can always add to it; with FIELD access
		// JAXB fills this same field directly.
		if (version == null) {
			version = new ArrayList<Version>();
		}
		return this.version;
	}
	
	// Walks the versions in list order and returns the first that fits one of four cases: no
	// dates; only validTo, lying after now; only validFrom, lying before now; or both dates parsed
	// with now strictly between them.
	public Version getCurrentVersion() {
		// SimpleDateFormat is lenient by default, so out-of-range parts such as day 32 roll into
		// the next month instead of failing to parse.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		Date now = new Date();
		Date toDate = null;
		Date fromDate = null;
		// toDate and fromDate are declared outside the loop, so they keep the last values parsed
		// for any earlier version.
		for (Version v : version) {
			if (v.getValidFrom() == null && v.getValidTo() == null) {
				return v;
			}
			if (v.getValidTo() != null) {
				try {
					// A validTo that cannot be parsed is ignored without logging, and the loop
					// goes on with the remaining checks.
					toDate = dateFormat.parse(v.getValidTo());
					if (toDate.after(now) && v.getValidFrom() == null) {
						return v;
					}
				} catch (ParseException ex) {
					// not logging can't parse date
				}
			}
			if (v.getValidFrom() != null) {
				try {
					fromDate = dateFormat.parse(v.getValidFrom());
					if (fromDate.before(new Date()) && v.getValidTo() == null) {
						return v;
					}
				} catch (ParseException ex) {
					// not logging can't parse date
				}
			}
			// When both dates are set, neither single-date check above returns, so the version is
			// chosen here only if now lies strictly between the two; a version ending exactly now
			// is not current.
			if (toDate != null && fromDate != null && toDate.after(now) && fromDate.before(now)) {
				return v;
			}			
		}
		// null when no version qualifies, including when the list is empty.
		return null;
	}

	/**
	 * Ruft den Wert der answer-Eigenschaft ab.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Answer }
	 *     
	 */
	public Answer getAnswer() {
		return answer;
	}

	/**
	 * Legt den Wert der answer-Eigenschaft fest.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Answer }
	 *     
	 */
	public void setAnswer(Answer value) {
		this.answer = value;
	}

	/**
	 * Ruft den Wert der type-Eigenschaft ab.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getType() {
		return type;
	}

	/**
	 * Legt den Wert der type-Eigenschaft fest.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setType(String value) {
		this.type = value;
	}

	/**
	 * Ruft den Wert der subtype-Eigenschaft ab.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getSubtype() {
		return subtype;
	}

	/**
	 * Legt den Wert der subtype-Eigenschaft fest.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setSubtype(String value) {
		this.subtype = value;
	}

	public boolean isInFormService() {
		return inFormService;
	}

	public void setInFormService(boolean inFormService) {
		this.inFormService = inFormService;
	}

    public boolean isSendWithoutProtocolReceipt() {
        return sendWithoutProtocolReceipt;
    }

    public void setSendWithoutProtocolReceipt(boolean sendWithoutProtocolReceipt) {
        this.sendWithoutProtocolReceipt = sendWithoutProtocolReceipt;
    }

    public String getCustomViewName() {
        return customViewName;
    }

    public void setCustomViewName(String customViewName) {
        this.customViewName = customViewName;
    } 
}
