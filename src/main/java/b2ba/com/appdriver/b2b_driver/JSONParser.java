package b2ba.com.appdriver.b2b_driver;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

// Sends the screens' requests to the backend and hands back the answer's body, or "" when the request fails.
public class JSONParser {

    // The system property "backend" (for example http://127.0.0.1:8080), when set,
    // takes the place of the scheme and host of every URL; unset, the URL goes as written.
    public static String backendUrl(String url) {
        String backend = System.getProperty("backend");
        return backend == null ? url : url.replaceFirst("^[A-Za-z]+://[^/]+", backend);
    }

    public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpUriRequest request;
            if (method.equals("POST")) {
                HttpPost httpPost = new HttpPost(backendUrl(url));
                httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                request = httpPost;
            } else {
                request = new HttpGet(backendUrl(url) + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "utf-8"));
            }
            HttpResponse httpResponse = client.execute(request);
            return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
        } catch (Exception e) {
            Log.e("JSONParser", e.toString());
            return "";
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
