package models;

import messages.MessageHeader;

/**
 * A pingMessage: only its header.
 */
public class Ping {

	private MessageHeader header;

	public MessageHeader getHeader() {
		return header;
	}
}
