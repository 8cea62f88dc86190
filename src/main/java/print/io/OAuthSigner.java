package print.io;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * Creates OAuth 1.0a signatures.
 */
public class OAuthSigner {

    public String consumerKey;
    public String consumerSecret;

    public String token;
    public String tokenSecret;

    /**
     * Creates a HmacSHA1 signature for a give value according to a key.
     *
     * @param signatureBaseString {@code String} as signature base string
     * @param signingKey consumer secret concatenated with '&' and the token secret
     * @return Base64 encoded signature value
     */
    public static String hmacSha1(String signatureBaseString, String signingKey) {
        String HmacSHA1 = "HmacSHA1";
        byte[] result = null;
        try {
            Mac mac = Mac.getInstance(HmacSHA1);
            // Key and base string bytes both use the platform default charset.
            SecretKeySpec secretKeySpec = new SecretKeySpec(signingKey.getBytes(), HmacSHA1);
            mac.init(secretKeySpec);
            result = mac.doFinal(signatureBaseString.getBytes());
        } catch (Exception e) {
        }
        // NO_WRAP keeps the signature on one line so it fits in a header.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String timestamp() {
        // Whole seconds since the epoch, e.g. 1700000000123 ms gives 1700000000.
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    @SuppressLint("TrulyRandom")
    public static String nonce() {
        String nonce = null;
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // Decimal nonce from 0 to 9,999,999.
            nonce = Integer.toString(random.nextInt(10000000));
        } catch (NoSuchAlgorithmException e) {
            // Used only if SHA1PRNG is unavailable: a percent-encoded Base64 SHA-1 of a random
            // UUID.
            nonce = percentEncode(sha1Base64(UUID.randomUUID().toString()));
        }

        return nonce;
    }

    /**
     * This method percent-encodes given string.
     *
     * @param value value to percent-encode.
     * @return percent-encoded value for a given string.
     */
    public static String percentEncode(String value) {
        String encoded = null;
        if (value != null) {
            try {
                encoded = URLEncoder.encode(value, "UTF-8");
                // URLEncoder does form encoding. These replacements give OAuth-style output, e.g.
                // "a b*~" becomes a%20b%2A~.
                encoded = encoded.replace("*", "%2A");
                encoded = encoded.replace("+", "%20");
                encoded = encoded.replace("%7E", "~");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Null input, or a failed encoding, yields null.
        return encoded;
    }

    public static String sha1Base64(String value) {
        String SHA1 = "SHA-1";
        byte[] result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(SHA1);
            // A null value hashes zero bytes.
            if (value != null) {
                messageDigest.update(value.getBytes());
            }
            result = messageDigest.digest();
        } catch (Exception e) {
        }
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Constructor
     *
     * @param consumerKey consumer Key
     * @param consumerSecret consumer secret
     * @param oauthToken oauth token
     * @param oauthTokenSecret oauth token secret
     */
    public OAuthSigner(String consumerKey, String consumerSecret, String oauthToken, String oauthTokenSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.token = oauthToken;
        this.tokenSecret = oauthTokenSecret;
    }

    /**
     * Signs the request and adds the OAuth Authorization header to it.
     *
     * @param request request to be signed
     * @param params list of request parameters
     */
    @SuppressWarnings("deprecation")
    public void sign(HttpRequest request, List<NameValuePair> params) {

        // Compares names only. Collections.sort is stable, so equal names keep their order.
        Comparator paramsComparator = new Comparator() {

            public int compareParams(NameValuePair p1, NameValuePair p2) {
                return p1.getName().compareTo(p2.getName());
            }

            @Override
            public int compare(Object p1, Object p2) {
                return compareParams((NameValuePair) p1, (NameValuePair) p2);
            }
        };

        // Sets up parameters for this requests
        if (params != null) {
            // Sorts the caller's list in place. The query pairs below are also added to that same
            // list.
            Collections.sort(params, paramsComparator);
        } else {
            // Create collection if it is null
            params = new ArrayList<NameValuePair>();
        }

        // The request line URI supplies both the base URL and extra signed parameters.
        Uri uri = Uri.parse(request.getRequestLine().getUri());

        // Add the query pairs of the URL, with line breaks removed
        String unEncodedQuery = uri.getQuery();
        if (unEncodedQuery != null) {
            String encodedQueryStringWithoutCrlf = unEncodedQuery.replaceAll("(\\r|\\n)", "");
            // Pairs without '=' are dropped. Only the first '=' splits, so a value may itself
            // contain '='.
            String[] queryPairs = encodedQueryStringWithoutCrlf.split("&");
            for (String queryPair : queryPairs) {
                // Use split with a limit value
                String[] split = queryPair.split("=", 2);
                if (split.length == 2) {
                    // getQuery returns decoded text, so these values are encoded once below along
                    // with the rest.
                    params.add(new BasicNameValuePair(split[0], split[1]));
                }
            }
        }

        ArrayList<NameValuePair> oauthParams = new ArrayList<NameValuePair>();
        oauthParams.add(new BasicNameValuePair("oauth_consumer_key", consumerKey));
        oauthParams.add(new BasicNameValuePair("oauth_nonce", nonce()));
        oauthParams.add(new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"));
        oauthParams.add(new BasicNameValuePair("oauth_timestamp", timestamp()));

        // token is a setter property
        if (token != null) {
            // oauth_token is sent and signed only when a token is set.
            oauthParams.add(new BasicNameValuePair("oauth_token", token));
        }
        oauthParams.add(new BasicNameValuePair("oauth_version", "1.0"));

        // Sort oAuth parameters for signature base string
        Collections.sort(oauthParams, paramsComparator);

        /* Signature Base String */
        // Sorted collection of "encoded" NV pairs
        ArrayList<NameValuePair> sortedEncodedNVPairs = new ArrayList<NameValuePair>();

        // For All Params (oAuth and user provided)
        for (NameValuePair param : params) {
            // Names and values are encoded before the final sort, so ordering follows the encoded
            // names.
            sortedEncodedNVPairs.add(new BasicNameValuePair(percentEncode(param.getName()), percentEncode(param.getValue())));
        }
        for (NameValuePair oauthParam : oauthParams) {
            sortedEncodedNVPairs.add(new BasicNameValuePair(percentEncode(oauthParam.getName()), percentEncode(oauthParam
                    .getValue())));
        }

        // sort the collection
        Collections.sort(sortedEncodedNVPairs, paramsComparator);

        // Generate the parameter string
        StringBuilder paramsString = new StringBuilder();
        for (NameValuePair param : sortedEncodedNVPairs) {
            paramsString.append("&").append(param.getName()).append("=").append(param.getValue());
        }
        // Drops the leading '&'. The list is never empty, since at least five OAuth params are
        // always present.
        paramsString.deleteCharAt(0);

        // Http Method and http request verb
        AsyncRestClient.HttpMethod httpMethod = AsyncRestClient.HttpMethod.GET;
        // Any request other than HttpPost or HttpPut is signed as GET.
        if (request instanceof HttpPost) {
            httpMethod = AsyncRestClient.HttpMethod.POST;
        } else if (request instanceof HttpPut) {
            httpMethod = AsyncRestClient.HttpMethod.PUT;
        }

        /* Construct the signature base string */
        StringBuilder signatureBaseString = new StringBuilder();

        switch (httpMethod) {
        case GET:
            signatureBaseString.append("GET&");
            break;

        case POST:
            signatureBaseString.append("POST&");
            break;
        case PUT:
            signatureBaseString.append("PUT&");
            break;
        }
        String unencodedUriString = uri.toString();
        // The query part is cut off here because its pairs are already in the parameter string.
        String[] urlArr = unencodedUriString.split("\\?", 2);
        String finalUrlString = percentEncode(urlArr[0]);
        // The parameter string is encoded again as a whole, so its '&' and '=' become %26 and %3D.
        signatureBaseString.append(finalUrlString).append("&").append(Uri.encode(paramsString.toString()));

        // Create Signing Key
        String signingKey = Uri.encode(consumerSecret) + '&';
        // The '&' is always present. Without a token secret, the key ends with it.
        if (tokenSecret != null) {
            signingKey += Uri.encode(tokenSecret);
        }
        // Create Signature
        String signature = hmacSha1(signatureBaseString.toString(), signingKey);

        // Sort oauth params, append the signature and set auth header
        Collections.sort(oauthParams, paramsComparator);
        // The signature goes after the sorted params. It is percent-encoded because Base64 may
        // contain '+', '/' and '='.
        oauthParams.add(new BasicNameValuePair("oauth_signature", percentEncode(signature)));
        StringBuilder oauthHeader = new StringBuilder();
        oauthHeader.append("OAuth ");
        for (NameValuePair param : oauthParams) {
            oauthHeader.append(param.getName()).append("=\"").append(param.getValue()).append("\", ");
        }
        // Remove the excess ", ".
        oauthHeader.deleteCharAt(oauthHeader.length() - 1);
        oauthHeader.deleteCharAt(oauthHeader.length() - 1);
        // Header looks like: OAuth oauth_consumer_key="k", ..., oauth_signature="s".
        request.addHeader("Authorization", oauthHeader.toString());
    }

    /**
     * Affects later sign calls only. A null token omits oauth_token from the signature and header.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

}
