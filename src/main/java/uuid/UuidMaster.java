/*
 * Registers entity records, and updates their versions, on an HTTP service at ApiConnector.HOST
 * port 8010, sending hand-built JSON bodies with OkHttp. sendNew POSTs a new record with its
 * source id, type and version, while sendUpdate PUTs a new version for an existing uuid. Both tag
 * the record with the source Facturatie, pass string values through escape, and report a failed
 * call to ErrorHandler instead of throwing.
 */
package uuid;

import database.ErrorHandler;

import renmeRel.ApiConnector;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class UuidMaster {
    public static void sendNew(String uuid, String myid, String type, String version) {
        StringBuilder builder = new StringBuilder();

        // A null argument comes back from escape as null, which StringBuilder appends as the text
        // null, so that field is sent as the string "null" rather than as JSON null.
        builder.append("{")
                .append("\"Uuid\":\"").append(escape(uuid)).append("\",")
                .append("\"Source_id\":\"").append(escape(myid)).append("\",")
                .append("\"Entity_type\":\"").append(escape(type)).append("\",")
                .append("\"Entity_version\":\"").append(escape(version)).append("\",")
                .append("\"Source\":\"").append("Facturatie").append("\"")
                .append("}");

        MediaType JSON = MediaType.parse("application/json");
        String json = builder.toString();

        // A new OkHttpClient is built on every call, and the response is closed unread, so the
        // HTTP status is never checked; only an exception from execute, such as a connection
        // failure, reaches the catch.
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url("http://" + ApiConnector.HOST + ":8010/public/index.php/insertUuidRecord")
                .post(body)
                .build();
        try {
            client.newCall(request).execute().close();
        } catch (Exception e) {
            ErrorHandler.postError("uuidMaster", "Could not post " + uuid + " to uuidMaster");
        }
    }

    public static void sendUpdate(String uuid, int version) {
        StringBuilder builder = new StringBuilder();

        builder.append("{")
                .append("\"Uuid\":\"").append(escape(uuid)).append("\",")
                .append("\"Entity_version\":\"").append(version).append("\",")
                .append("\"Source\":\"").append("Facturatie").append("\"")
                .append("}");

        MediaType JSON = MediaType.parse("application/json");
        String json = builder.toString();

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url("http://" + ApiConnector.HOST + ":8010/public/index.php/updateUuidRecordVersionB")
                .put(body)
                .build();
        try {
            client.newCall(request).execute().close();
        } catch (Exception e) {
            ErrorHandler.postError("uuidMaster", "Could not update " + uuid + " on uuidMaster");
        }
    }

    // escapes backslashes and quotes so a value cannot break out of its JSON string
    private static String escape(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped. In the reverse order, a"b would
        // become a\\"b, and the quote would end the JSON string early. Control characters such as
        // newlines pass through unchanged.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
