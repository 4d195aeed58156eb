/*
 * Holds a row of the vat table as VatDAO reads and writes it. An id of 0 marks a row that is not
 * yet stored: saveVat inserts it and returns the generated key narrowed to int, and otherwise
 * updates the row with that id. The uuid is not a constructor argument and must be set on its own.
 */
package models;

import java.sql.Timestamp;

/**
 * The stored VAT row of a user.
 */
public class VatDB {

	/**
	 * Stays 0 until setId is called. VatDAO.saveVat uses that 0 to choose an insert over an
	 * update.
	 */
	private int id;
	private int userId;
	private String userUuid;
	private String vatNumber;
	private int entityVersion;
	private boolean active;
	private Timestamp timestamp;
	/**
	 * Null unless setUuid is called, and saveVat writes whatever is here into the uuid column.
	 */
	private String uuid;

	public VatDB(int userId, String userUuid, String vatNumber, int entityVersion, boolean active, Timestamp timestamp) {
		this.userId = userId;
		this.userUuid = userUuid;
		this.vatNumber = vatNumber;
		this.entityVersion = entityVersion;
		this.active = active;
		this.timestamp = timestamp;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	public int getEntityVersion() {
		return entityVersion;
	}

	public void setEntityVersion(int entityVersion) {
		this.entityVersion = entityVersion;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
