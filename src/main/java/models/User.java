/*
 * Holds a user as a userMessage carries it, read by field. The public constructor builds one in
 * code, as the tests do for ClientAPI calls. That constructor leaves uuid at null and
 * entityVersion at 0, so objects built this way carry only the contact, company, type and active
 * fields.
 */
package models;

/**
 * A user from a userMessage, mirrored as a client on the invoicing server.
 */
public class User {

	private String uuid;
	private int entityVersion;
	private boolean active;
	private String firstName;
	private String lastName;
	private String phoneNumber;
	private String email;
	private String street;
	private String houseNr;
	private String city;
	private String postalCode;
	private String country;
	private String company;
	private String userType;

	/**
	 * Needed by JAXB to create the object before filling its fields from a message.
	 */
	public User() {}

	/**
	 * The last name comes before the first name. For example, new User("O\"Brien", "Zoë", ...)
	 * gives getFirstName() "Zoë", and the tests then expect the client name "Zoë O\"Brien".
	 */
	public User(String lastName, String firstName, String phoneNumber, String email, String street, String houseNr,
			String city, String postalCode, String country, String company, String userType, boolean active) {
		this.lastName = lastName;
		this.firstName = firstName;
		this.phoneNumber = phoneNumber;
		this.email = email;
		this.street = street;
		this.houseNr = houseNr;
		this.city = city;
		this.postalCode = postalCode;
		this.country = country;
		this.company = company;
		this.userType = userType;
		this.active = active;
	}

	public String getUuid() {
		return uuid;
	}

	public int getEntityVersion() {
		return entityVersion;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public String getStreet() {
		return street;
	}

	public String getHouseNr() {
		return houseNr;
	}

	public String getCity() {
		return city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getCountry() {
		return country;
	}

	public String getCompany() {
		return company;
	}

	public String getUserType() {
		return userType;
	}
}
