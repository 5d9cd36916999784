/*
 * Sends one HTTP POST whose body is the map form-encoded as UTF-8 key=value pairs, and reads the
 * whole reply into a string. Any IOException from connecting, writing or reading is printed and
 * turned into an empty string, so a caller cannot tell a failure from an empty reply.
 */
package zenvelix.developingpanda;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestHandler {
    // posts the data form-encoded; answers the response body, or "" when the server can't be reached
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        try {
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                // The separator goes before every pair but the first, giving e.g.
                // points=45&deviceID=x, in whatever order the HashMap iterates.
                if (data.length() > 0) {
                    data.append('&');
                }
                // A null key or value makes URLEncoder throw NullPointerException, which the
                // IOException catch does not take.
                data.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            URLConnection conn = new URL(requestURL).openConnection();
            // This must come before getOutputStream, and for an HTTP URL it also turns the request
            // into a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            wr.write(data.toString());
            wr.flush();
            // This sends the request and waits for the reply; an HTTP status of 400 or more makes
            // it throw an IOException, so error replies also end as "".
            InputStream inputStream = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Bytes are gathered in 4096-byte chunks and decoded only once at the end, so a UTF-8
            // character split across two chunks stays whole.
            while ((read = inputStream.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            inputStream.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
