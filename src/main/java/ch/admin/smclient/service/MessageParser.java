/*
 * Parses a message file with dom4j and collects the attachment paths it lists by visiting every
 * element.
 */
package ch.admin.smclient.service;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.VisitorSupport;
import org.dom4j.io.SAXReader;

/**
 * Reads a message.xml and the attachments it lists.
 */
public class MessageParser {

	private static final String ATTACHMENT_ELEMENT = "pathFileName";

	public static Document parseMessage(File messageFile) throws IOException {
		try {
			return new SAXReader().read(messageFile);
		} catch (DocumentException e) {
			// Parse errors surface as IOException, the same type as read failures.
			throw new IOException("could not parse " + messageFile, e);
		}
	}

	/**
	 * The text of every pathFileName element, of any namespace, in document order.
	 */
	public static List<String> getAttachedFileList(Document message) {
		final List<String> attachedFiles = new ArrayList<String>();
		message.accept(new VisitorSupport() {
			@Override
			public void visit(Element element) {
				// getName is the local name, so a prefixed a:pathFileName matches too. The text is
				// trimmed, and an empty element yields an empty string.
				if (ATTACHMENT_ELEMENT.equals(element.getName())) {
					attachedFiles.add(element.getTextTrim());
				}
			}
		});
		return attachedFiles;
	}
}
