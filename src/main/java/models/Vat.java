/*
 * Holds a vatMessage read by field. Its entityVersion is text, not an int as in VatDB, so it must
 * be converted before it is compared or stored.
 */
package models;

/**
 * A VAT number from a vatMessage.
 */
public class Vat {

	private String uuid;
	private String entityVersion;
	private boolean active;
	private String userUuid;
	private String vatNumber;

	public String getUuid() {
		return uuid;
	}

	public String getEntityVersion() {
		return entityVersion;
	}

	public boolean getActive() {
		return active;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public String getVatNumber() {
		return vatNumber;
	}
}
