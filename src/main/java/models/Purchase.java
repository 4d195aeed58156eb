/*
 * Serves both sides of a purchase. Its plain fields are filled in by field when a purchaseMessage
 * is read. The transient fields are set only through the public constructor, setId and
 * setTimestamp, when a row is built or read by PurchaseDAO. The active field is shared by both
 * uses.
 */
package models;

import java.sql.Timestamp;

/**
 * A purchase from a purchaseMessage, and the purchase row that stores it; the row's fields are not
 * read from messages.
 */
public class Purchase {

	private String uuid;
	private int entityVersion;
	private boolean active;
	private String userUuid;
	private String refUuid;
	private double payedSum;

	/**
	 * JAXB skips transient fields, so after a message is read these are 0 or null. An id of 0
	 * makes PurchaseDAO.savePurchase insert a new row instead of updating one.
	 */
	private transient long id;
	private transient long userId;
	private transient long productId;
	private transient Timestamp timestamp;

	/**
	 * Gives JAXB an instance to fill when a message is read. Code that stores a row uses the
	 * public constructor.
	 */
	private Purchase() {}

	public Purchase(long userId, long productId, Timestamp timestamp, boolean active) {
		this.userId = userId;
		this.productId = productId;
		this.timestamp = timestamp;
		this.active = active;
	}

	public String getUuid() {
		return uuid;
	}

	public int getEntityVersion() {
		return entityVersion;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public String getRefUuid() {
		return refUuid;
	}

	public double getPayedSum() {
		return payedSum;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public long getProductId() {
		return productId;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
}
