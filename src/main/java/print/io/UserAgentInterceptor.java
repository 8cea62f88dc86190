/*
 * Rewrites each outgoing request so it carries exactly one User-Agent header with the stored
 * value, removing any earlier one before passing the request down the chain.
 */
package print.io;

import java.io.IOException;

import okhttp3.Response;

public final class UserAgentInterceptor implements Interceptor {
	public final String userAgent;

	public UserAgentInterceptor(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public final Response intercept(Chain chain) throws IOException {
		return chain.proceed(chain.getRequest().newBuilder().removeHeader("User-Agent")
				.addHeader("User-Agent", userAgent).build());
	}
}
