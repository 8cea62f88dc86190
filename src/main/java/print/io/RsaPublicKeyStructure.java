package print.io;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * A tidy class for the modulus and publicExponent of an RSA key.
 *
 * The ASN.1 definition is as follows
 * <pre>
 *  RSAPublicKey ::= SEQUENCE {
 *                       n INTEGER,      -- public modulus
 *                       e INTEGER }     -- public exponent
 * </pre>
 */
public class RsaPublicKeyStructure extends Asn1Object {
    public BigInteger modulus;
    public BigInteger publicExponent;

    /**
     * Constructor from a public key sequence.
     *
     * @param sequence the sequence containing the public key elements.
     */
    public RsaPublicKeyStructure(Asn1Sequence sequence) {
        // The structure must hold exactly two elements; any other size is rejected.
        if (sequence.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + sequence.size());
        }

        Enumeration e = sequence.getObjects();

        // The order is fixed: the modulus comes first and the public exponent second.
        this.modulus = DerInteger.getInstance(e.nextElement()).getValue();
        this.publicExponent = DerInteger.getInstance(e.nextElement()).getValue();
    }

    public static RsaPublicKeyStructure getInstance(Object obj) {
        // null returns null and an existing instance is returned as is. Any type other than a
        // sequence throws IllegalArgumentException.
        if (obj == null || obj instanceof RsaPublicKeyStructure) {
            return (RsaPublicKeyStructure) obj;
        } else if (obj instanceof Asn1Sequence) {
            return new RsaPublicKeyStructure((Asn1Sequence) obj);
        } else {
            throw new IllegalArgumentException("Invalid RSAPublicKeyStructure: " + obj.getClass().getName());
        }
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    /**
     * This outputs the key as the sequence
     * <pre>
     *      RSAPublicKey ::= SEQUENCE {
     *                          modulus INTEGER, -- n
     *                          publicExponent INTEGER -- e
     *                        }
     * </pre>
     */
    @Override
    public DerObject toAsn1Primitive() {
        // Writes the values in the same order the constructor reads them, so the output can be
        // parsed again.
        VectorBackedList v = new VectorBackedList();
        v.add(new DerInteger(getModulus()));
        v.add(new DerInteger(getPublicExponent()));
        return new DerSequence(v);
    }
}
