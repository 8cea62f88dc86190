package print.io;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.TrustRootIndex;

/**
 * Calls the trust manager's non-public findTrustAnchorByIssuerAndSignature through reflection.
 */
public final class ReflectiveTrustAnchorFinder implements TrustRootIndex {
  public final Method findMethod;
  public final X509TrustManager manager;

  public ReflectiveTrustAnchorFinder(X509TrustManager manager, Method findMethod) {
    this.findMethod = findMethod;
    this.manager = manager;
  }

  /**
   * Returns a trust anchor finder for the given {@code trustManager}'s
   * internal data structures, or null if its internals aren't as expected.
   */
  public static TrustRootIndex create(X509TrustManager manager) {
    try {
      // getDeclaredMethod searches only the manager's own class, not its superclasses.
      Method method = manager.getClass().getDeclaredMethod(
          "findTrustAnchorByIssuerAndSignature", X509Certificate.class);
      method.setAccessible(true);
      return new ReflectiveTrustAnchorFinder(manager, method);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  /**
   * Finds the CA certificate which was used to issue the provided {@code certificate}.
   * Returns null if the certificate was not issued by any of the known CA certificates.
   */
  @Override
  public X509Certificate findByIssuerAndSignature(X509Certificate certificate) {
    try {
      TrustAnchor trustAnchor = (TrustAnchor) findMethod.invoke(manager, certificate);
      return trustAnchor != null ? trustAnchor.getTrustedCert() : null;
    } catch (IllegalAccessException e) {
      // This cannot happen, because create made the method accessible.
      throw new AssertionError();
    } catch (InvocationTargetException e) {
      // An exception thrown inside the lookup is treated as no anchor found.
      return null;
    }
  }
}
