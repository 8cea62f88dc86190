package print.io;

import android.content.res.Resources;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;

/**
 * Cleans up the chain of trust for certificate validation.
 */
public class TrustChainCleaner {
	/** Looks up the trusted root certificates. */
	public TrustAnchorFinder anchorFinder;

	/** The certificates that should be verified. */
	public X509Certificate[] certificates;

	public TrustChainCleaner(X509Certificate[] acs, TrustAnchorFinder finder) {
		certificates = acs;
		anchorFinder = finder;
	}

	/** Returns true if issuer issued issued. */
	public static boolean isIssuedBy(X509Certificate issuer, X509Certificate issued) {
		// The name comparison runs before the signature check.
		if (!issuer.getSubjectX500Principal().equals(issued.getIssuerX500Principal())) {
			return false;
		}
		try {
			// Any signature failure counts as not issued rather than propagating.
			issued.verify(issuer.getPublicKey());
			return true;
		} catch (GeneralSecurityException gse) {
			return false;
		}
	}

	/**
	 * Builds a KeyStore from embedded Base64 data and treats any load failure as unrecoverable.
	 */
	public static KeyStore loadSystemKeyStore() {
		KeyStoreException ksex;
		try {
			KeyStore keystore;
			byte[] dStore;
			try {
				keystore = KeyStore.getInstance("BKS");
				// Fails here if the BKS type is unavailable, switching to JKS with its own data.
				dStore = Base64.decode(KeyStoreData.BKS_KEYSTORE, 0);
			} catch (KeyStoreException ksex2) {
				// Try again with JKS instead of BKS
				keystore = KeyStore.getInstance("JKS");
				dStore = Base64.decode(KeyStoreData.JKS_KEYSTORE, 0);
			}

			InputStream in = null;
			try {
				in = new ByteArrayInputStream(dStore);
				keystore.load(in, "hunkyhunkyburninglove".toCharArray());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioex) {
						Log.w("SystemKeyStore", ioex);
					}
				}
			}

			return keystore;

		} catch (KeyStoreException e) {
			ksex = e;
		} catch (NoSuchAlgorithmException algex) {
			throw new AssertionError(algex);
		} catch (CertificateException certex) {
			throw new AssertionError(certex);
		} catch (Resources.NotFoundException rnf) {
			throw new AssertionError(rnf);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		// Reached only when a KeyStoreException escapes, such as JKS also being unavailable.
		throw new AssertionError(ksex);
	}

	/**
	 * Keeps the leading certificates that form an ordered chain of issuer -> issued
	 * and appends the trust anchor found for the last of them, if any.
	 *
	 * Throws a CertificateException if none of the certificates has a known trust anchor.
	 */
	public X509Certificate[] cleanupChain() throws CertificateException {
		// Expects at least one certificate, since certificates[0] is read unconditionally.
		LinkedList certificatespath = new LinkedList();

		boolean foundTrust = false;

		if (anchorFinder.isTrustAnchor(certificates[0]))
			foundTrust = true;
		certificatespath.add(certificates[0]);
		int i;
		for (i = 1; i < certificates.length; i++) {
			if (anchorFinder.isTrustAnchor(certificates[i]))
				foundTrust = true;
			// Certificate i must have issued certificate i-1; the first break in that link ends
			// the kept chain.
			if (!isIssuedBy(certificates[i], certificates[i - 1]))
				break;
			certificatespath.add(certificates[i]);
		}

		// After the loop, i-1 indexes the last kept certificate; with three linked certificates, i
		// is 3 and the anchor is looked up for certificates[2].
		X509Certificate cert = anchorFinder.findTrustAnchorFor(certificates[i - 1]);
		if (cert != null) {
			certificatespath.add(cert);
			foundTrust = true;
		}

		if (!foundTrust) {
			throw new CertificateException("Didn't find a trust anchor in chain cleanup!");
		} else {
			return (X509Certificate[]) certificatespath.toArray(new X509Certificate[certificatespath.size()]);
		}
	}
}
