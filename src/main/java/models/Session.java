package models;

/**
 * A session from a sessionMessage, sold as a product.
 */
public class Session extends Product {

	public boolean isActive() {
		return getActive();
	}
}
