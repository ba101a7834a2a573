/*
 * Base for restrictions tied to a Document. matches(TableRow) accepts every row unless a subclass
 * overrides it. getPreferences turns writeExternal output into bytes, and loadFromPreferences
 * feeds such bytes back through readExternalFromPreferences, so the two methods must handle the
 * same fields in the same order. clone makes a deep copy by a full serialization round trip and
 * then reattaches this object's document. Equality and hashing both depend on toString, which
 * defaults to the class name.
 */
package so.hte;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import so.kernel.core.Document;

public abstract class AbstractRestriction implements Externalizable, Cloneable {
    private static final long serialVersionUID = -3183376584111146325L;

    private Document doc;

    public  AbstractRestriction(Document doc) {
        this.doc = doc;
    }

    public Document getDocument() {
        return doc;
    }

    public D_HTE get_D_HTE() {
        // Gives null when the document is not a D_HTE, and also when it is null, because
        // instanceof is false for null.
        return doc instanceof D_HTE ? (D_HTE) doc : null;
    }

    // -------------------- The evaluation routines -------------------->

    //// The default implementation is to allow everything.
    /**
     * Used for in-memory restriction.
     */
    public boolean matches(TableRow row) { return true; }


    /**
     * Writes the restriction out through writeExternal.
     * @return the written bytes, or null if writing failed
     */
    public byte[] getPreferences() {
        byte[] b = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            this.writeExternal(oos);
            // The stream is closed before toByteArray so that its buffered data reaches the array.
            oos.close();
            b = baos.toByteArray();
        } catch (IOException ex) {
            Logger.getLogger(AbstractRestriction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return b;
    }

    public abstract void readExternalFromPreferences(ObjectInput is) throws IOException, ClassNotFoundException;

    public void loadFromPreferences(byte[] b) {
        try {
            // A null or empty array leaves the restriction unchanged. This check also matters
            // because ObjectInputStream reads a stream header in its constructor and would fail on
            // empty input.
            if (b == null || b.length == 0)
                return;

            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            ObjectInputStream ois = new ObjectInputStream(bais);
            readExternalFromPreferences(ois);
            ois.close();
        } catch (IOException ex) {
            // Failures are only logged, so the caller is not told that loading did not happen.
            Logger.getLogger(AbstractRestriction.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(AbstractRestriction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public Object clone() {
        try {
            // TODO: it's a slow way of copying - however it doesn't matter so much now.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            oos.close();
            byte[] b = baos.toByteArray();

            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            ObjectInputStream ois = new ObjectInputStream(bais);
            AbstractRestriction ar = (AbstractRestriction)ois.readObject();
            ois.close();
            // The copy is pointed at this restriction's own Document, whatever the serialized form
            // carried, so both share one document.
            ar.doc = doc;
            return ar;
        } catch (Exception ex) {
            Logger.getLogger(AbstractRestriction.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only when some step of the copy threw.
        return null;
    }

    @Override
    public String toString() {
        return getClass().toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AbstractRestriction))
            return false;

        // Two restrictions are equal when their toString texts match. With the default toString,
        // that means any two instances of the same class.
        return this.toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        // Mixes the class identity with the toString hash, so same-class objects with equal text
        // hash alike.
        return System.identityHashCode(this.getClass()) ^ this.toString().hashCode();
    }
}
