/*
 * A hook around an OkHttp call: intercept gets a Chain that exposes the request, and proceed sends
 * a request onward.
 */
package print.io;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface Interceptor {
  Response intercept(Chain chain) throws IOException;

  interface Chain {
    Request getRequest();

    Response proceed(Request request) throws IOException;
  }
}
