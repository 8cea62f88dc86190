/*
 * Holds a base URL, an API key and an endpoint map that starts empty; getEndpoints returns that
 * same map, so callers add entries through it.
 */
package print.io;

import java.util.HashMap;
import java.util.Map;

public final class EndpointConfig
{

    public String baseUrl;
    public String apiKey;
    public Map endpoints;

    public EndpointConfig(String baseUrl, String apiKey)
    {
        endpoints = new HashMap();
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
    }

    public final String getBaseUrl()
    {
        return baseUrl;
    }

    public final String getApiKey()
    {
        return apiKey;
    }

    public final Map getEndpoints()
    {
        return endpoints;
    }

    @Override
    public final String toString()
    {
        // The API key is left out of the text; only the base URL and the endpoints appear.
        return (new StringBuilder()).append(EndpointConfig.class.getSimpleName()).append("(").append(baseUrl).append(",mEndpoints=").append(endpoints).append(")").toString();
    }
}
