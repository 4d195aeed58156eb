package renmeRel;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceAPI {

    /**
     * Creates an invoice for a client.
     *
     * @param invoiceItems: its lines, each with product_key, notes, cost and qty
     * @return String: server response, with the new invoice as data
     */
    public static String PostInvoice(long clientId, JSONArray invoiceItems) {
        return ApiConnector.send("POST", "invoices",
                new JSONObject().put("client_id", clientId).put("invoice_items", invoiceItems).toString());
    }
}
