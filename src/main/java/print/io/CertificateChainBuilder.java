package print.io;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.TrustRootIndex;

/**
 * Given an arbitrary list of certificates, this class will build a chain from the first
 * element in the list to a trusted root using the rest of the certs.
 *
 */
public final class CertificateChainBuilder {

    public final TrustRootIndex trustRootIndex;

    public CertificateChainBuilder(TrustRootIndex trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }

    /**
     * Any GeneralSecurityException from verify counts as not signed.
     */
    private boolean isSignedBy(X509Certificate certificate, X509Certificate authorityCert) {
        try {
            certificate.verify(authorityCert.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Given a list of certificates with the first as leaf, and the rest as suppositions, try to
     * build a chain from the leaf to a trusted root.
     */
    public List<Certificate> buildCertificateChain(List<Certificate> certificates)
            throws SSLPeerUnverifiedException {
        Deque<Certificate> supportCertQueue = new ArrayDeque<>(certificates);

        List<Certificate> certificateChain = new ArrayList<>();
        certificateChain.add(supportCertQueue.removeFirst());

        nextLink:
        while (true) {
            X509Certificate certificate = (X509Certificate) certificateChain.get(certificateChain.size() - 1);

            // Is the current chain done yet?
            X509Certificate directSignerCertificate = trustRootIndex.findByIssuerAndSignature(certificate);

            if (directSignerCertificate != null) {
                // A lone trusted self-signed certificate is not added a second time
                if (certificateChain.size() > 1 || !certificate.equals(directSignerCertificate)) {
                    certificateChain.add(directSignerCertificate);
                }
                return certificateChain;
            }

            // Does one of the available certificates complete the current chain?
            for (Iterator<Certificate> i = supportCertQueue.iterator(); i.hasNext(); ) {
                X509Certificate supposedIssuerCert = (X509Certificate) i.next();
                // The cheap name comparison runs before the signature check.
                if (certificate.getIssuerDN().equals(supposedIssuerCert.getSubjectDN())
                        && isSignedBy(certificate, supposedIssuerCert)) {
                    i.remove();
                    certificateChain.add(supposedIssuerCert);
                    continue nextLink;
                }
            }

            // Reached when no trusted root signs the last link and no remaining certificate does
            // either.
            throw new SSLPeerUnverifiedException("Failed to find a cert that signed " + certificate);
        }
    }

}
