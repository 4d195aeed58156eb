package models;

/**
 * A user's reservation of a session, from a reservationSessionMessage.
 */
public class ReservationSession {

	private String uuid;
	private int entityVersion;
	private boolean active;
	private String userUuid;
	private String sessionUuid;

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

	public String getSessionUuid() {
		return sessionUuid;
	}
}
