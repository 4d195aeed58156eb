package models;

import java.sql.Timestamp;

/**
 * Links the UUID of an entity to its local id: a client or product id on the invoicing server, or
 * a row id in the database.
 */
public class UUIDCacheEntry {

	private String uuid;
	private long localID;
	private String entityType;
	private long entityVersion;
	private String source;
	private Timestamp timestamp;

	public UUIDCacheEntry(String uuid, long localID, String entityType, long entityVersion, String source,
			Timestamp timestamp) {
		this.uuid = uuid;
		this.localID = localID;
		this.entityType = entityType;
		this.entityVersion = entityVersion;
		this.source = source;
		this.timestamp = timestamp;
	}

	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public long getLocalID() {
		return localID;
	}

	public String getEntityType() {
		return entityType;
	}

	public long getEntityVersion() {
		return entityVersion;
	}

	public void setEntityVersion(long entityVersion) {
		this.entityVersion = entityVersion;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}
}
