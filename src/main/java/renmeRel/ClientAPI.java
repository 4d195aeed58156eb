/*
 * Wraps the remote client REST endpoints. Each public method makes one HTTPS request to
 * ApiConnector.API plus a "clients" path, sends the same content-type and token headers, and reads
 * the whole response body into a String. The write methods build their JSON body by hand from a
 * User. They pass each text value through quote and look up the country number through
 * CountriesApi.getCountryCode. GetUserObjectById goes the other way: it parses the "data" object
 * of a single-client reply back into a User, using defaults for absent fields. Failures are
 * printed and turned into an empty string or an empty User rather than thrown.
 */
package renmeRel;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import models.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods, so callers use it without an instance. The class keeps no state, so
 * its methods can be called in any order.
 */
public class ClientAPI {

    /**
     * Returns all the clients from the api in JSON format.
     *
     * @return String: All the clients
     */
    public static String GetAllClients() {
        // Starts empty, so a request that fails before any byte is read returns "" to the caller;
        // callers cannot tell that apart from an empty body.
        String rawOutputstring = "";
        try {
            // Installs ApiConnector's socket factory and host-name verifier as process-wide
            // defaults. This must happen before openConnection, because each new
            // HttpsURLConnection picks up the defaults when it is created. The defaults also stay
            // in effect for later HTTPS connections elsewhere in the program.
            HttpsURLConnection.setDefaultSSLSocketFactory(ApiConnector.GetIgnoreCertificateSSLSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(ApiConnector.getHostNameVerifier());

            URL url = new URL(ApiConnector.API + "clients");
            // openConnection does not contact the server yet; the request goes out when the
            // response stream is first asked for.
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-Ninja-Token", "YOUR_NINJA_TOKEN");

            // getInputStream sends the GET and throws an IOException for an error status, which
            // lands in the catch below with the string still empty.
            InputStream input = con.getInputStream();
            Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
            // Reads one UTF-8 decoded char at a time until read returns -1 at end of stream. Each
            // char, including both halves of a surrogate pair, is appended in order, so the text
            // comes back intact.
            int data = reader.read();
            while (data != -1) {
                rawOutputstring += (char) data;
                data = reader.read();
            }
        } catch (Exception e) {
            // Every failure, from a malformed URL to a dropped stream, is only printed; the method
            // then returns whatever was read so far.
            e.printStackTrace();
        }
        return rawOutputstring;
    }

    /**
     * Returns the up to date clients from the api given an unix time stamp of the last check
     *
     * @param UnixTimeLastCheck: time stamp of the last check
     * @return: String: All the updated clients
     */
    public static String GetAllClientsSinceLastCheck(long UnixTimeLastCheck) {
        String rawOutputstring = "";
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(ApiConnector.GetIgnoreCertificateSSLSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(ApiConnector.getHostNameVerifier());

            // The long is appended in decimal, so a last check of 1000 asks for
            // clients?updated_at=1000; which records come back is decided by the server.
            URL url = new URL(ApiConnector.API + "clients?updated_at=" + UnixTimeLastCheck);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-Ninja-Token", "YOUR_NINJA_TOKEN");

            InputStream input = con.getInputStream();
            Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
            int data = reader.read();
            while (data != -1) {
                rawOutputstring += (char) data;
                data = reader.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawOutputstring;
    }

    /**
     * Creates a new client and adds this one to the API
     *
     * @param user: contains information about the client
     * @return String: contains the server response when successful
     */
    public static String PostClient(User user) {
        String rawOutputstring = "";
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(ApiConnector.GetIgnoreCertificateSSLSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(ApiConnector.getHostNameVerifier());
            URL url = new URL(ApiConnector.API + "clients");
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-Ninja-Token", "YOUR_NINJA_TOKEN");
            // Must be set before getOutputStream, which otherwise refuses to open a body stream
            // for this request.
            con.setDoOutput(true);
            // Fields are placed as follows: name joins first and last name with one space, the
            // house number goes in address2, the user type in private_notes and the company in
            // public_notes. The same phone is sent both as work_phone and as the contact's phone.
            // country_id is the numeric code from CountriesApi, written as a quoted string. A two-
            // or three-letter country is looked up as an alpha code and anything else by name; a
            // failed lookup yields that method's fixed fallback code.
            String userdata =
                    "{"
                    + "\"name\": " + quote(user.getFirstName() + " " + user.getLastName()) + ","
                    + "\"address1\": " + quote(user.getStreet()) + ","
                    + "\"address2\": " + quote(user.getHouseNr()) + ","
                    + "\"city\": " + quote(user.getCity()) + ","
                    + "\"postal_code\": " + quote(user.getPostalCode()) + ","
                    + "\"country_id\": \"" + CountriesApi.getCountryCode(user.getCountry()) + "\","
                    + "\"work_phone\": " + quote(user.getPhoneNumber()) + ","
                    + "\"private_notes\": " + quote(user.getUserType()) + ","
                    + "\"public_notes\": " + quote(user.getCompany()) + ","
                    //Now we start adding the contact person
                    + "\"contacts\": ["
                    + "{"
                    +       "\"first_name\": " + quote(user.getFirstName()) + ","
                    +       "\"last_name\": " + quote(user.getLastName()) + ","
                    +       "\"email\": " + quote(user.getEmail()) + ","
                    +       "\"phone\": " + quote(user.getPhoneNumber())
                    + "}"
                    + "]"
                    + "}";
            // The body is written and the stream closed before getInputStream, which completes the
            // POST and reads the server's reply.
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(userdata.getBytes(StandardCharsets.UTF_8));
            wr.flush();
            wr.close();

            // The reply is read the same way as in the GET methods, so a failed POST also yields
            // an empty or partial string.
            InputStream input = con.getInputStream();
            Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
            int data = reader.read();
            while (data != -1) {
                rawOutputstring += (char) data;
                data = reader.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawOutputstring;
    }

    /**
     * Returns a client info object provided by the API
     *
     * @param clientId: Represents the id of the client which needs to be gotten
     * @return String: returns the info
     */
    public static String GetClientById(String clientId) {
        String rawOutputstring = "";
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(ApiConnector.GetIgnoreCertificateSSLSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(ApiConnector.getHostNameVerifier());

            // The id is pasted into the path unchanged, so it must already be in the form the
            // server uses in its client URLs.
            URL url = new URL(ApiConnector.API + "clients/" + clientId);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-Ninja-Token", "YOUR_NINJA_TOKEN");

            InputStream input = con.getInputStream();
            Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
            int data = reader.read();
            while (data != -1) {
                rawOutputstring += (char) data;
                data = reader.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawOutputstring;
    }

    /**
     * Updates a client which can be found by the id
     *
     * @param user: contains new information
     * @param userId: represents the id of the client which should be changed
     * @return String: server response
     */
    public static String UpdateClientById(User user, String userId) {
        String rawOutputstring = "";
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(ApiConnector.GetIgnoreCertificateSSLSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(ApiConnector.getHostNameVerifier());

            URL url = new URL(ApiConnector.API + "clients/" + userId);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            // PUT sends the full field set built below, so every listed field on the server is
            // overwritten from user, not only the fields that changed.
            con.setRequestMethod("PUT");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-Ninja-Token", "YOUR_NINJA_TOKEN");
            con.setDoOutput(true);

            // Same layout as in PostClient. A change to one of these hand-built bodies should be
            // mirrored in the other two, or the methods will write differently shaped clients.
            String userdata =
                    "{"
                    + "\"name\": " + quote(user.getFirstName() + " " + user.getLastName()) + ","
                    + "\"address1\": " + quote(user.getStreet()) + ","
                    + "\"address2\": " + quote(user.getHouseNr()) + ","
                    + "\"city\": " + quote(user.getCity()) + ","
                    + "\"postal_code\": " + quote(user.getPostalCode()) + ","
                    + "\"country_id\": \"" + CountriesApi.getCountryCode(user.getCountry()) + "\","
                    + "\"work_phone\": " + quote(user.getPhoneNumber()) + ","
                    + "\"private_notes\": " + quote(user.getUserType()) + ","
                    + "\"public_notes\": " + quote(user.getCompany()) + ","
                    //Now we start adding the contact person
                    + "\"contacts\": ["
                    + "{"
                    +       "\"first_name\": " + quote(user.getFirstName()) + ","
                    +       "\"last_name\": " + quote(user.getLastName()) + ","
                    +       "\"email\": " + quote(user.getEmail()) + ","
                    +       "\"phone\": " + quote(user.getPhoneNumber())
                    + "}"
                    + "]"
                    + "}";
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(userdata.getBytes(StandardCharsets.UTF_8));
            wr.flush();
            wr.close();
            // Reading the reply only after the body stream is closed keeps the request complete
            // before the server answers.
            InputStream input = con.getInputStream();
            Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
            int data = reader.read();
            while (data != -1) {
                rawOutputstring += (char) data;
                data = reader.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawOutputstring;
    }

    /**
     * Deletes a client which can be found by the id
     *
     * @param clientId: represents the id of the client which should be deleted
     * @return String: server response
     */
    public static String DeleteClientById(String clientId) {
        String rawOutputstring = "";
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(ApiConnector.GetIgnoreCertificateSSLSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(ApiConnector.getHostNameVerifier());

            URL url = new URL(ApiConnector.API + "clients/" + clientId);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            // DELETE carries no body, so no output stream is opened and setDoOutput is not needed.
            con.setRequestMethod("DELETE");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-Ninja-Token", "YOUR_NINJA_TOKEN");

            InputStream input = con.getInputStream();
            Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
            int data = reader.read();
            while (data != -1) {
                rawOutputstring += (char) data;
                data = reader.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawOutputstring;
    }

    /**
     * This function changes the BTW number of a given client
     * It requests the id of a client and a BTW number.
     *
     * @param clientId: The id of the client
     * @param btw: the new BTW number as string
     * @return String: The server response
     */
    public static String UpdateClientBTWById(String clientId, String btw, User user) {
        String rawOutputstring = "";
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(ApiConnector.GetIgnoreCertificateSSLSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(ApiConnector.getHostNameVerifier());

            URL url = new URL(ApiConnector.API + "clients/" + clientId);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("PUT");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-Ninja-Token", "YOUR_NINJA_TOKEN");
            con.setDoOutput(true);
            // Identical to the UpdateClientById body except for the leading vat_number taken from
            // btw. The call therefore also rewrites every other listed field from user, so user
            // must hold the client's current data or that data is replaced.
            String userdata =   "{"
                    + "\"vat_number\": " + quote(btw) + ","
                    + "\"name\": " + quote(user.getFirstName() + " " + user.getLastName()) + ","
                    + "\"address1\": " + quote(user.getStreet()) + ","
                    + "\"address2\": " + quote(user.getHouseNr()) + ","
                    + "\"city\": " + quote(user.getCity()) + ","
                    + "\"postal_code\": " + quote(user.getPostalCode()) + ","
                    + "\"country_id\": \"" + CountriesApi.getCountryCode(user.getCountry()) + "\","
                    + "\"work_phone\": " + quote(user.getPhoneNumber()) + ","
                    + "\"private_notes\": " + quote(user.getUserType()) + ","
                    + "\"public_notes\": " + quote(user.getCompany()) + ","
                    //Now we start adding the contact person
                    + "\"contacts\": ["
                    + "{"
                    +       "\"first_name\": " + quote(user.getFirstName()) + ","
                    +       "\"last_name\": " + quote(user.getLastName()) + ","
                    +       "\"email\": " + quote(user.getEmail()) + ","
                    +       "\"phone\": " + quote(user.getPhoneNumber())
                    + "}"
                    + "]"
                    + "}";
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(userdata.getBytes(StandardCharsets.UTF_8));
            wr.flush();
            wr.close();
            InputStream input = con.getInputStream();
            Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
            int data = reader.read();
            while (data != -1) {
                rawOutputstring += (char) data;
                data = reader.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawOutputstring;
    }

    /**
     * Fetches one client and maps its JSON into a User, reading each field in its own try so that
     * one bad field keeps its default instead of losing the rest. An empty User comes back when
     * the request fails, the body is not JSON, there is no "data" key, or the name fallback below
     * throws.
     */
    public static User GetUserObjectById(long clientId){
        String rawOutputstring = "";
        try {
            //SSL setup en APIcall
            HttpsURLConnection.setDefaultSSLSocketFactory(ApiConnector.GetIgnoreCertificateSSLSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(ApiConnector.getHostNameVerifier());
            URL url = new URL(ApiConnector.API + "clients/" + clientId);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-Ninja-Token", "YOUR_NINJA_TOKEN");
            InputStream input = con.getInputStream();
            Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
            int data = reader.read();
            //De output lezen we uit
            while (data != -1) {
                rawOutputstring += (char) data;
                data = reader.read();
            }
            System.out.println("output" + rawOutputstring);
            //We maken een json file
            JSONObject clientJSON = new JSONObject(rawOutputstring);
            // A single-client reply wraps the client in "data"; without that key the method
            // returns an empty User.
            if (clientJSON.has("data")) {
                // Zoek het deel van user en maak een tijdelijk object aan om dat op te slaan
                JSONObject clientobject = clientJSON.getJSONObject("data");
                // These defaults survive whenever the matching lookup below fails.
                Integer currentClientLocalId = -1;
                String currentClientPhoneNumber = "";
                String currentClientStreet = "";
                String currentClientHouseNr = "";
                String currentClientCity = "";
                String currentClientPostalCode = "";
                // Null rather than a number marks a missing country_id, so the name lookup can be
                // skipped.
                Integer currentClientCountryId = null;
                String currentClientCountry = "";
                String currentClientType = "";
                String currentClientCompany = "";
                String currentClientName = "";
                String currentClientFirstname = "";
                String currentClientEmail = "";
                // Starts true, so a client whose reply lacks is_deleted counts as active.
                Boolean currentClientActive = true;
                String currentVAT = "";

                //Probeer dan in het object alle velden te krijgen
                // Mocht dat een probleem zijn, dan blijft de standaardwaarde staan
                //We doen dit veld per veld

                try {
                    // get throws when the key is absent, and the cast throws when the value has
                    // another type, for example JSONObject.NULL for a JSON null or a Long for a
                    // large id. In either case the catch keeps the default.
                    currentClientLocalId = (Integer) clientobject.get("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    currentClientPhoneNumber = (String) clientobject.get("work_phone");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    currentClientStreet = (String) clientobject.get("address1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    currentClientHouseNr = (String) clientobject.get("address2");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    currentClientCity = (String) clientobject.get("city");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    currentClientPostalCode = (String) clientobject.get("postal_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A country_id that is absent or not an Integer leaves the id null, which the
                    // next step turns into an empty country.
                    currentClientCountryId = (Integer) clientobject.get("country_id");
                } catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    // getCountryName fetches and caches the full code-to-name table on its first
                    // call and returns its fixed default name for an unknown code. As a result,
                    // only a null id leads to an empty country here.
                    if (currentClientCountryId != null) {
                        currentClientCountry = CountriesApi.getCountryName(currentClientCountryId);
                    } else {
                        currentClientCountry = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println(currentClientCountry);
                try {
                    currentClientType = (String) clientobject.get("private_notes");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    currentClientCompany = (String) clientobject.get("public_notes");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // We moeten nu even de subcategorie van "contact" proberen
                JSONObject currentClientContactsObject = clientobject.optJSONArray("contacts", new JSONArray()).optJSONObject(0, new JSONObject());

                try {
                    // An empty last name left by this catch is replaced from the root name field
                    // further down.
                    currentClientName = (String) currentClientContactsObject.get("last_name");
                } catch (Exception e) {
                }

                try {
                    // Likewise, a first name missing here is rebuilt from the root name field
                    // below.
                    currentClientFirstname = (String) currentClientContactsObject.get("first_name");
                } catch (Exception e) {
                }

                try {
                    currentClientEmail = (String) currentClientContactsObject.get("email");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // is_deleted is inverted into the active flag; when it is absent or not a
                    // Boolean, the client stays active.
                    currentClientActive = !(Boolean) clientobject.get("is_deleted");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{
                    currentVAT = (String) clientobject.get("vat_number");
                } catch (Exception e) {
                }

                //Nu willen we nog checken of alles wel ingevuld is.
                // Als het telefoonnummer niet ingevuld is pakken we die uit het veld "contacts"
                if (currentClientPhoneNumber == null || currentClientPhoneNumber.equals(""))
                    currentClientPhoneNumber = currentClientContactsObject.optString("phone");
                // Als de client name en voornaam niet ingevuld waren pakken we die dus uit het "name" veld uit de root
                //De voornaam is dan alles voor de spatie met de achternaam is de rest
                if (currentClientName == null || currentClientName.equals("")){
                    // Reached when the contact had no last name. The last name is everything after
                    // the first space: for a name of "X Y Z" it is "Y Z". With no space, indexOf
                    // gives -1, so the whole name is used. A missing or non-text name throws here,
                    // and the outer catch turns that into an empty User.
                    String currentClientFullName = (String) clientobject.get("name");
                    currentClientName = currentClientFullName.substring(currentClientFullName.indexOf(" ") + 1);
                }
                if (currentClientFirstname == null || currentClientFirstname.equals("")){
                    String currentClientFullName = (String) clientobject.get("name");
                    // The first name is everything before the first space, "X" in that example.
                    // Math.max keeps the end index at 0 when there is no space, giving an empty
                    // first name instead of an exception.
                    currentClientFirstname = currentClientFullName.substring(0, Math.max(0, currentClientFullName.indexOf(" ")));
                }
                //De type van de client is ook leeg dan standaard visitor
                if (currentClientType == null || currentClientType.equals(""))
                    currentClientType = "VISITOR";
                //Als het bedrijf leeg was krijgen we standaard 'No Company'
                if (currentClientCompany == null || currentClientCompany.equals(""))
                    currentClientCompany = "No Company";



                //We kunnen nu een user aanmaken
                User currentClient = new User(
                        currentClientName,
                        currentClientFirstname,
                        currentClientPhoneNumber,
                        currentClientEmail,
                        currentClientStreet,
                        currentClientHouseNr,
                        currentClientCity,
                        currentClientPostalCode,
                        currentClientCountry,
                        currentClientCompany,
                        currentClientType,
                        currentClientActive);

                // The User gets the contact's phone when work_phone was empty, VISITOR for a null
                // or empty type, and No Company for a null or empty company. Type and company are
                // therefore never null or empty here.
                return currentClient;

            } else{
                // Without a "data" key the method returns an empty User from the no-argument
                // constructor, the same result as any failure.
                return new User();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Als er iets misgegaan is, gelieve dan een lege object terug te sturen.
        return new User();
    }

    // A value as a JSON string, with its quotes and backslashes escaped; null gives "null" as before
    private static String quote(String value) {
        // JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and
        // control characters. A street of a"b is therefore written as "a\"b" and cannot break the
        // hand-built JSON.
        return JSONObject.quote(String.valueOf(value));
    }
}
