package delegating;

import models.ReservationSession;

/**
 * Bills a user's reservation of a session as a purchase of the session's product.
 */
public class ReservationSessionDelegate extends ReservationDelegate {

	public ReservationSessionDelegate(ReservationSession message) {
		super(message.getUuid(), message.getEntityVersion(), message.isActive(), message.getUserUuid(),
				message.getSessionUuid(), "ReservationSession");
	}
}
