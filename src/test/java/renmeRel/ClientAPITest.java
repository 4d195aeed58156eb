package renmeRel;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/**
 * ClientAPI reading a client that another program made on the invoicing stand-in of stubs/setup.sh.
 */
public class ClientAPITest {

	@Test
	public void clientWithAOneWordNameAndNoContactNamesIsReadAsAUser() {
		String created = ApiConnector.send("POST", "clients",
				"{\"name\": \"Acme\", \"contacts\": [{\"first_name\": \"\", \"phone\": \"\"}]}");
		long id = new JSONObject(created).getJSONObject("data").getLong("id");
		assertEquals("Acme", ClientAPI.GetUserObjectById(id).getLastName());
	}
}
