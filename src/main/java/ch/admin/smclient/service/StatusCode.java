/*
 * Holds the MessageType enum, whose one constant names message.xml, the file that a message folder
 * holds.
 */
package ch.admin.smclient.service;

public class StatusCode {

	public static enum MessageType {

		MESSAGE_XML_NAME("message.xml");

		private final String fileName;

		private MessageType(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return this.fileName;
		}
	}
}
