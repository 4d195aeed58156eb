package models;

/**
 * A request to invoice a user's active purchases, from an invoiceRequestMessage.
 */
public class InvoiceRequest {

	private String uuid;
	private String userUuid;

	public String getUuid() {
		return uuid;
	}

	public String getUserUuid() {
		return userUuid;
	}
}
