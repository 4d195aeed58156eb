/*
 * Maps product calls onto ApiConnector.send. POST and PUT send the JSON built by productdata,
 * while GET and DELETE send no body. Each method returns the raw response text, which is an empty
 * string on failure.
 */
package renmeRel;

import models.Product;

import org.json.JSONObject;

public class ProductAPI {

    /**
     * Creates a product from an event, session or product.
     *
     * @return String: server response, with the new product as data
     */
    public static String PostProduct(Product product) {
        return ApiConnector.send("POST", "products", productdata(product));
    }

    /**
     * The id is the server's product id, as cached for a product's UUID. InvoiceRequestDelegate
     * reads product_key, notes and cost from the data object of this response.
     */
    public static String GetProductById(String productId) {
        return ApiConnector.send("GET", "products/" + productId, null);
    }

    public static String UpdateProductById(String productId, Product product) {
        return ApiConnector.send("PUT", "products/" + productId, productdata(product));
    }

    public static String DeleteProductById(String productId) {
        return ApiConnector.send("DELETE", "products/" + productId, null);
    }

    /**
     * The name becomes product_key, the description becomes notes and the price becomes cost.
     * These are the keys that InvoiceRequestDelegate copies into each invoice line.
     */
    private static String productdata(Product product) {
        return new JSONObject()
                .put("product_key", product.getName())
                .put("notes", product.getDescription())
                .put("cost", product.getPrice())
                .toString();
    }
}
