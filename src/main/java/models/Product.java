package models;

/**
 * A product from a productMessage; events and sessions are products too.
 */
public class Product {

	private String uuid;
	private int entityVersion;
	private boolean active;
	private String name;
	private String description;
	private double price;

	public String getUuid() {
		return uuid;
	}

	public int getEntityVersion() {
		return entityVersion;
	}

	public boolean getActive() {
		return active;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public double getPrice() {
		return price;
	}
}
