package renmeRel;

import database.ErrorHandler;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CountriesApi {

    private static HashMap<Integer,String> countries = null;

    // The REST countries service, from the setting countries.url
    private static final String COUNTRIES = System.getProperty("countries.url", "http://localhost:8020/rest/v2/");

    /**
     *
     * This method uses the rest countries API for getting ISO country codes
     * @param countryName The name of the country we need the code for
     * @return country code
     */
    public static int getCountryCode(String countryName){
        boolean alpha = false;
        try {
            //Set up the API url
            String url = COUNTRIES + "name/" + countryName;
            //If we receive an alpha code we need to change the url to the appropriate one.
            if (countryName.length() == 2 || countryName.length() == 3){
                alpha = true;
                url = COUNTRIES + "alpha/" + countryName;
            }
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();

            JSONObject firstResult = null;
            //Different handling for different request types (name/alpha)
            if (!alpha) {
                JSONArray result = new JSONArray(response.body().string());
                firstResult = result.getJSONObject(0);
            }
            else {
                firstResult = new JSONObject(response.body().string());
            }
            return firstResult.getInt("numericCode");
        }
        catch (Exception e) {
            //Post error
            if (alpha){
                ErrorHandler.postError("country","Could not find country with alpha code " + countryName);
            }
            else{
                ErrorHandler.postError("country","Could not find country with name " + countryName);
            }
            return 56;
        }
    }

    /**
     *
     * @param countryCode
     * @return Country name
     */
    public static String getCountryName(int countryCode){
        // Define a new HashMap
        try {
            if (countries == null) {
                countries = new HashMap<Integer, String>();
                //Fill it with all countries
                //Use filters and only get the fields necessary
                String url = COUNTRIES + "all?fields=name;numericCode";
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                OkHttpClient client = new OkHttpClient();
                Response response = client.newCall(request).execute();

                JSONArray result = new JSONArray(response.body().string());
                //Loop through the array
                for(int i = 0; i < result.length(); i++){
                    JSONObject o = result.getJSONObject(i);
                    try {
                        countries.put(o.getInt("numericCode"), o.getString("name"));
                    }
                    catch (JSONException ex){
                        // If no numericCode is present, ignore it
                    }
                }
            }
            String s = countries.get(countryCode);
            if(s != null)
                return s;
            else{
                ErrorHandler.postError("country","Could not find country with code " + countryCode);
                return "Belgium";
            }
        }
        catch (Exception e) {
            // Fetched again on the next call, so a failed first fetch does not leave the map empty
            countries = null;
            ErrorHandler.postError("country","Could not find country with code " + countryCode);
            return "Belgium";
        }

    }
}
