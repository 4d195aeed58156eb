/*
 * Calls ClientAPI and CountriesApi directly against the running servers. Clients are read back
 * through MessagesTest.client, and reported errors are counted with MessagesTest.errors.
 */
package delegating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import models.User;

import org.json.JSONObject;
import org.junit.Test;

import renmeRel.ClientAPI;
import renmeRel.CountriesApi;

/**
 * ClientAPI's and CountriesApi's calls, against the stand-ins of stubs/setup.sh.
 */
public class ApisTest {

	@Test
	public void clientApiCalls() {
		// Seconds since the epoch, taken before the client is created, so the "since" filter that
		// follows must include the new client.
		long start = System.currentTimeMillis() / 1000;
		User user = new User("O\"Brien", "Zoë", "0470", "ann@example.com", "Kerkstraat", "1", "Gent", "9000", "Belgium",
				"ACME", "VISITOR", true);
		String id = String.valueOf(new JSONObject(ClientAPI.PostClient(user)).getJSONObject("data").getInt("id"));
		// The client is found by its "id": n, text in the raw response, so this depends on how the
		// server formats its JSON.
		assertTrue(ClientAPI.GetAllClients().contains("\"id\": " + id + ","));
		assertTrue(ClientAPI.GetAllClientsSinceLastCheck(start).contains("\"id\": " + id + ","));
		// A start one hour later, 3600 seconds, must leave out a client that was created just now.
		assertFalse(ClientAPI.GetAllClientsSinceLastCheck(start + 3600).contains("\"id\": " + id + ","));

		ClientAPI.UpdateClientById(new User("O\"Brien", "Zoë", "0470", "ann@example.com", "Kerkstraat", "1", "Brugge",
				"8000", "NL", "ACME", "VISITOR", true), id);
		// The second update changes the city to Brugge and the country to NL. The VAT update
		// passes the original user, though, so the checks below expect country_id 56 and city
		// Gent, showing that the VAT update writes the user's other fields again.
		ClientAPI.UpdateClientBTWById(id, "BE0123456789", user);
		JSONObject client = MessagesTest.client(Long.parseLong(id));
		assertEquals("BE0123456789", client.getString("vat_number"));
		assertEquals(56, client.getInt("country_id"));
		assertEquals("Zoë O\"Brien", client.getString("name"));

		User read = ClientAPI.GetUserObjectById(Long.parseLong(id));
		assertEquals("Zoë", read.getFirstName());
		assertEquals("O\"Brien", read.getLastName());
		assertEquals("Gent", read.getCity());
		assertEquals("Belgium", read.getCountry());

		ClientAPI.DeleteClientById(id);
		// Deleting marks the client is_deleted, and the client can still be read afterwards.
		assertTrue(MessagesTest.client(Long.parseLong(id)).getBoolean("is_deleted"));
	}

	@Test
	public void countriesByNameCodeAndNumber() {
		// A country is resolved by name, by two-letter code or by three-letter code. For example,
		// "NL" and "NLD" both give the ISO numeric code 528.
		assertEquals(56, CountriesApi.getCountryCode("Belgium"));
		assertEquals(528, CountriesApi.getCountryCode("NL"));
		assertEquals(528, CountriesApi.getCountryCode("NLD"));
		assertEquals("Netherlands", CountriesApi.getCountryName(528));
	}

	@Test
	public void unknownCountryFallsBackAndIsReported() {
		// Only error rows after this id are counted, so errors left by earlier runs do not affect
		// the counts.
		long since = MessagesTest.lastError();
		// An unknown name, code or number falls back to Belgium, 56. Each lookup adds exactly one
		// "country" error row that names the value it could not resolve.
		assertEquals(56, CountriesApi.getCountryCode("Atlantis"));
		assertEquals(56, CountriesApi.getCountryCode("XX"));
		assertEquals("Belgium", CountriesApi.getCountryName(999));
		assertEquals(1, MessagesTest.errors(since, "country", "name Atlantis"));
		assertEquals(1, MessagesTest.errors(since, "country", "alpha code XX"));
		assertEquals(1, MessagesTest.errors(since, "country", "code 999"));
	}
}
