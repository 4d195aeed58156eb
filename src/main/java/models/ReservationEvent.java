package models;

/**
 * A user's reservation of an event, from a reservationEventMessage.
 */
public class ReservationEvent {

	private String uuid;
	private int entityVersion;
	private boolean active;
	private String userUuid;
	private String eventUuid;

	public String getUuid() {
		return uuid;
	}

	public int getEntityVersion() {
		return entityVersion;
	}

	public boolean isActive() {
		return active;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public String getEventUuid() {
		return eventUuid;
	}
}
