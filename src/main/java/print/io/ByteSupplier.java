/*
 * Parses ASN.1 BER data from a stream one object at a time. readObject reads a tag byte, tag
 * number and length, then picks a wrapper. Definite-length content is bounded by a
 * DefiniteLengthInputStream, while indefinite-length content goes through a LookaheadInputStream.
 * Constructed wrappers get a new ByteSupplier over that inner stream, so parsing recurses lazily;
 * readVector drains a supplier into a list, which readTaggedObject turns into a tagged object.
 */
package print.io;

import java.io.IOException;
import java.io.InputStream;

public class ByteSupplier {

    public final InputStream stream;
    public final int limit;

    public ByteSupplier(InputStream in) {
        // The limit comes from the stream itself; the definite-length children created below use
        // this constructor, so each one computes its own.
        this(in, Asn1StreamUtil.getLimit(in));
    }

    public ByteSupplier(InputStream in, int limit) {
        this.stream = in;
        this.limit = limit;
    }

    /**
     * Passes the flag straight to setLookaheadEnabled on a LookaheadInputStream and leaves other
     * streams alone; readObject passes false after each tag byte it reads.
     */
    private void setEofReached(boolean isEOF) {
        if (stream instanceof LookaheadInputStream) {
            ((LookaheadInputStream) stream).setLookaheadEnabled(isEOF);
        }
    }

    public DerObject readTaggedObject(boolean constructed, int tagNumber) throws IOException {

        // Precondition: a primitive tagged object needs this supplier to sit on a
        // DefiniteLengthInputStream, or the cast below throws ClassCastException.
        if (!constructed) {
            // a primitive tagged object is read from a definite-length stream
            DefiniteLengthInputStream lenIn = (DefiniteLengthInputStream) stream;
            return new TaggedDerObject(false, tagNumber, new ByteSequenceBase(lenIn.toByteArray()));
        }

        VectorBackedList v = readVector();

        if (stream instanceof LookaheadInputStream) {
            // One child means an explicit tag around that child; zero or several children are
            // wrapped in a sequence with the explicit flag false.
            if (v.size() == 1) {
                return new LazyTaggedObject(true, tagNumber, v.get(0));
            }

            return new LazyTaggedObject(false, tagNumber, BerSequenceFactory.createSequence(v));
        }

        if (v.size() == 1) {
            return new TaggedDerObject(true, tagNumber, v.get(0));
        }

        return new TaggedDerObject(false, tagNumber, BerSequenceFactory.createSequence(v));
    }

    public DerConvertible readObject() throws IOException {
        int tag = stream.read();
        if (tag == -1) {
            return null;
        }

        setEofReached(false);

        //
        // calculate tag number
        //
        int tagNo = Asn1StreamUtil.readTagNumber(stream, tag);

        // constructed bit
        boolean isConstructed = (tag & 0x20) != 0;

        //
        // calculate length
        //
        int length = Asn1StreamUtil.readLength(stream, limit);

        // readLength signals indefinite length with a negative value, and only constructed
        // encodings may use it.
        if (length < 0) // indefinite length method
        {
            if (!isConstructed) {
                throw new IOException("indefinite length primitive encoding encountered");
            }

            // The nested supplier reads the same underlying stream through lookahead and keeps
            // this supplier's limit.
            ByteSupplier sp = new ByteSupplier(new LookaheadInputStream(stream, limit), limit);

            // application class
            if ((tag & 0x40) != 0) {
                return new ConstructedAppTagged(tagNo, sp);
            }

            // context-specific class
            if ((tag & 0x80) != 0) {
                return new ConstructedTagged(true, tagNo, sp);
            }

            // Universal class accepts only tag numbers 4, 8, 16 and 17 here; buildObject throws
            // for any other.
            return sp.buildObject(tagNo);
        } else {
            DefiniteLengthInputStream defIn = new DefiniteLengthInputStream(stream, length);

            // The class bits are tested application first, so a tag byte with both 0x40 and 0x80
            // set takes this branch, and its content is read whole into a byte array.
            if ((tag & 0x40) != 0) {
                return new TaggedBytes(isConstructed, tagNo, defIn.toByteArray());
            }

            // For example, tag byte 0xA3 has 0x80 and 0x20 set but not 0x40, so it lands here as a
            // constructed object with a lazy supplier over its content.
            if ((tag & 0x80) != 0) {
                return new ConstructedTagged(isConstructed, tagNo, new ByteSupplier(defIn));
            }

            if (isConstructed) {
                // universal tags: 4 octet string, 17 set, 16 sequence, 8 external
                switch (tagNo) {
                    case 4:
                        return new ConstructedOctetString(new ByteSupplier(defIn));
                    case 17:
                        return new SequenceParser(new ByteSupplier(defIn));
                    case 16:
                        return new DerObjectReader(new ByteSupplier(defIn));
                    case 8:
                        return new LazyObjectSupplier(new ByteSupplier(defIn));
                    default:
                        return new PrimitiveTagged(true, tagNo, defIn.toByteArray());
                }
            } else {
                switch (tagNo) {
                    case 4:
                        // A primitive octet string keeps the bounded stream instead of a byte
                        // array read up front.
                        return new DerOctetStringPrimitive(defIn);
                    default:
                        try {
                            return Asn1StreamUtil.createPrimitiveDerObject(tagNo, defIn.toByteArray());
                        } catch (IllegalArgumentException e) {
                            // Content rejected by createPrimitiveDerObject is reported as a stream
                            // error, with the original exception kept as the cause.
                            throw new DerStreamException("corrupted stream detected", e);
                        }
                }
            }
        }
    }

    /**
     * build an object given its tag and the number of bytes to construct it from.
     */
    public DerConvertible buildObject(int tagNo)
            throws DerStreamException {
        switch (tagNo) {
            case 4:
                return new ConstructedOctetString(this);
            case 17:
                return new SetParserLegacy(this);
            case 16:
                return new ConnectionSourceAdapter(this);
            case 8:
                return new LazyObjectSupplier(this);
        }

        throw new DerStreamException("unknown BER object encountered: 0x" + Integer.toHexString(tagNo));
    }

    public VectorBackedList readVector() throws IOException {
        VectorBackedList v = new VectorBackedList();

        DerConvertible o;
        while ((o = readObject()) != null) {
            // Implicitly tagged children contribute their parsed object and all others their
            // getRequest result; the loop ends when readObject returns null at end of stream.
            if (o instanceof ImplicitTagged) {
                v.add(((ImplicitTagged) o).getParsedObject());
            } else {
                v.add(o.getRequest());
            }
        }

        return v;
    }
}
