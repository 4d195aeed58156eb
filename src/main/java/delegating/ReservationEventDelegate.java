package delegating;

import models.ReservationEvent;

/**
 * Bills a user's reservation of an event as a purchase of the event's product.
 */
public class ReservationEventDelegate extends ReservationDelegate {

	public ReservationEventDelegate(ReservationEvent message) {
		super(message.getUuid(), message.getEntityVersion(), message.isActive(), message.getUserUuid(),
				message.getEventUuid(), "ReservationEvent");
	}
}
