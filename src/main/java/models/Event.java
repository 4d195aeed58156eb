package models;

/**
 * An event from an eventMessage, sold as a product.
 */
public class Event extends Product {
}
