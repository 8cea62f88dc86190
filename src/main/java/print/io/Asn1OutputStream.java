/*
 * Writes objects to the wrapped output stream by letting each one encode itself against this
 * writer. A null is written as an encoded null. A DerObject is encoded directly, and a
 * DerConvertible is first turned into a DerObject through getRequest. Any other type is rejected
 * with an IOException.
 */
package print.io;

import java.io.IOException;
import java.io.OutputStream;

public class Asn1OutputStream
        extends Asn1Writer
{
    public Asn1OutputStream(
            OutputStream os)
    {
        super(os);
    }

    /**
     * write out a DERObject
     */
    @Override
    public void writeObject(Object o)
            throws IOException
    {
        if (o == null)
        {
            writeNull();
            return;
        }

        DerObject derObject = null;

        if (o instanceof DerObject)
        {
            derObject = (DerObject)o;
        }
        else
        {
            if (o instanceof DerConvertible)
            {
                derObject = ((DerConvertible)o).getRequest();
            }
            else
            {
                throw new IOException("object not ASN1Encodable");
            }
        }

        // Both accepted branches have set derObject by this point, so the encoding always goes
        // through this stream.
        derObject.encode(this);
    }
}
