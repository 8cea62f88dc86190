/*
 * An okhttp TrustRootIndex over a fixed set of certificates, grouped by subject name in a map
 * built once by the constructor. To find a certificate's issuer it takes the certificates whose
 * subject equals that issuer name and returns the first one whose public key verifies the
 * signature, or null if none does.
 */
package print.io;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

public final class SubjectIssuerLookup implements TrustRootIndex {
    public final Map<X500Principal, List<X509Certificate>> certificatesBySubject = new LinkedHashMap<>();

    public SubjectIssuerLookup(X509Certificate... certificates) {
        for (X509Certificate certificate : certificates) {
            X500Principal subjectX500Principal = certificate.getSubjectX500Principal();
            List<X509Certificate> list = this.certificatesBySubject.get(subjectX500Principal);
            if (list == null) {
                // Several certificates can share a subject, so each subject maps to a list kept in
                // insertion order.
                list = new ArrayList<>(1);
                this.certificatesBySubject.put(subjectX500Principal, list);
            }
            list.add(certificate);
        }
    }

    @Override
    public final X509Certificate findByIssuerAndSignature(X509Certificate certificate) {
        List<X509Certificate> list = this.certificatesBySubject.get(certificate.getIssuerX500Principal());
        if (list == null) {
            return null;
        }
        for (X509Certificate candidate : list) {
            PublicKey publicKey = candidate.getPublicKey();
            try {
                // verify throws when the key does not match or the signature is bad, and that only
                // moves the loop on to the next candidate.
                certificate.verify(publicKey);
                return candidate;
            } catch (Exception e) {
            }
        }
        return null;
    }
}
