package ch.admin.smclient.model.validate.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The answer element of a message definition.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Answer {
}
