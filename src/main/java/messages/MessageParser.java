/*
 * Reads XML into a given class by field and returns that object. getHeaderMessage reads any
 * message as a Ping so that only its header is kept, whatever the root element is called.
 */
package messages;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

import models.Ping;

/**
 * Reads XML messages into their classes; the name of the root element is not checked.
 */
public class MessageParser<T> {

	private final Class<T> type;

	public MessageParser(Class<T> type) {
		this.type = type;
	}

	/**
	 * A new JAXBContext is built on every call. Passing the type to unmarshal binds the root
	 * element to it by declaration, which is why any root name is accepted.
	 */
	public T parse(String message) throws JAXBException {
		return JAXBContext.newInstance(type).createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader(message)), type).getValue();
	}

	public static MessageHeader getHeaderMessage(String message) throws JAXBException {
		MessageHeader header = new MessageParser<Ping>(Ping.class).parse(message).getHeader();
		// A message with no header, or a header without messageType, fails here the same way as
		// malformed XML.
		if (header == null || header.getMessageType() == null) {
			throw new JAXBException("The message has no header with a messageType");
		}
		return header;
	}
}
