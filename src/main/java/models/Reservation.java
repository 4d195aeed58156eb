package models;

/**
 * What a reservation of an event or a session holds besides the reserved UUID.
 */
public abstract class Reservation {

	private String uuid;
	private int entityVersion;
	private boolean active;
	private String userUuid;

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
}
