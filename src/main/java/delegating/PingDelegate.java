package delegating;

import database.ErrorHandler;

import models.Ping;

import receiver.Sender;

/**
 * Answers a ping from another service with a ping from Facturatie.
 */
public class PingDelegate implements Delegate {

	private Ping message = null;

	public PingDelegate(Ping message) {
		this.message = message;
	}

	@Override
	public void run() {
		String sender = message.getHeader().getSender();
		// Our own answers come back through the fanout exchange and are not answered.
		if ("Facturatie".equals(sender)) {
			return;
		}
		try {
			Sender.publish("<pingMessage><header><messageType>pingMessage</messageType>"
					+ "<description>Answer to a ping</description><sender>Facturatie</sender></header></pingMessage>");
		} catch (Exception e) {
			ErrorHandler.postError("ping", "Could not answer the ping of " + sender);
		}
	}
}
