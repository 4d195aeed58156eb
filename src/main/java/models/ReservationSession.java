package models;

/**
 * A user's reservation of a session, from a reservationSessionMessage.
 */
public class ReservationSession extends Reservation {

	private String sessionUuid;

	public String getSessionUuid() {
		return sessionUuid;
	}
}
