package models;

/**
 * A user's reservation of an event, from a reservationEventMessage.
 */
public class ReservationEvent extends Reservation {

	private String eventUuid;

	public String getEventUuid() {
		return eventUuid;
	}
}
