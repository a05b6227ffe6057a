// Stand-in for the secure connection library, served nowhere: opens the URL's HTTPS connection
// with the platform's own trust settings.
package secure.connection.util;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionFactory {

    public static HttpsURLConnection openConnection(URL url) throws IOException {
        return (HttpsURLConnection) url.openConnection();
    }
}
