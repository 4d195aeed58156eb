/*
 * Holds the messageType, description and sender of a message's header element, filled in by field
 * when a message is read.
 */
package messages;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The header that every message starts with.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MessageHeader {

	private String messageType;
	private String description;
	private String sender;

	public String getMessageType() {
		return messageType;
	}

	public String getSender() {
		return sender;
	}
}
