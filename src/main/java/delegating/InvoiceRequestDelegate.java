/*
 * Turns an invoice request into one invoice on the invoicing server. It looks up the user's client
 * id in the UUID cache and reads each active purchase of that client. For each purchase it fetches
 * the product by its id and copies it into an invoice line. It then posts the invoice, caches the
 * returned invoice id under the request's UUID at version 1 with source "new", and announces it
 * through UuidMaster.
 */
package delegating;

import database.PurchaseDAO;
import database.UUIDCacheDAO;

import renmeRel.InvoiceAPI;
import renmeRel.ProductAPI;

import java.sql.Timestamp;

import models.InvoiceRequest;
import models.Purchase;
import models.UUIDCacheEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import uuid.UuidMaster;

/**
 * Invoices a user's active purchases: one invoice for the user's client, a line per purchase.
 */
public class InvoiceRequestDelegate implements Delegate {

	private InvoiceRequest message = null;

	public InvoiceRequestDelegate(InvoiceRequest message) {
		this.message = message;
	}

	@Override
	public void run() {
		// The user must already be cached; its local id is its client id.
		long clientId = UUIDCacheDAO.getCacheEntryByUUID(message.getUserUuid()).getLocalID();

		JSONArray invoiceItems = new JSONArray();
		// Purchases hold the user's local id, the same id that is the client id, so this one id
		// serves both lookups. With no active purchases the invoice is posted with an empty item
		// list.
		for (Purchase purchase : PurchaseDAO.getActivePurchasesByUserID(clientId)) {
			String response = ProductAPI.GetProductById(String.valueOf(purchase.getProductId()));
			// When ApiConnector.send fails it returns an empty string, and parsing that throws a
			// JSONException that ends the run before any invoice is posted.
			JSONObject product = new JSONObject(response).getJSONObject("data");
			// org.json drops a key that is put with a null value, so a product with no notes gives
			// a line with no notes key. Every line has quantity 1, so a user with two purchases of
			// the same product gets two lines.
			invoiceItems.put(new JSONObject()
					.put("product_key", product.get("product_key"))
					.put("notes", product.opt("notes"))
					.put("cost", product.get("cost"))
					.put("qty", 1));
		}

		String response = InvoiceAPI.PostInvoice(clientId, invoiceItems);
		// The new invoice's id is read from data.id in the server response. It becomes the local
		// id cached for the request's UUID.
		int id = new JSONObject(response).getJSONObject("data").getInt("id");

		UUIDCacheDAO.saveCacheEntry(new UUIDCacheEntry(message.getUuid(), id, "Invoice", 1, "new",
				new Timestamp(System.currentTimeMillis())));
		UuidMaster.sendNew(message.getUuid(), String.valueOf(id), "Invoice", "1");
		System.out.println("Invoice " + id + " created for client " + clientId);
	}
}
