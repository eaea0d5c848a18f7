package org.lornemex.weather.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builds the HTTP client that GetJSONFromServer runs its query with.
 */
public class HttpClientBuilder {

    public DefaultHttpClient build() {
        return new DefaultHttpClient();
    }
}
