package so.hte;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * The application's part in the tests: a document with the key column "code" and the column
 * "name", constructed and defined as the host does it.
 */
class HteDoc extends D_HTE {
    static final long DAY = 86400000L;

    HteDoc() {
        super("test");
    }

    @Override
    public void defineSharedEditor() {
        addKey("code");
        addColumn("name");
    }

    static HteDoc defined() {
        HteDoc doc = new HteDoc();
        doc.define();
        return doc;
    }

    /** A date that many days from now; negative is in the past. */
    static Date days(double n) {
        return new Date(System.currentTimeMillis() + (long) (n * DAY));
    }

    /** An unchanged row. */
    static TableRow row(Object code, Object name, Date start, Date end) {
        return new TableRow(new Object[] { code, name }, start, end);
    }

    @SuppressWarnings("unchecked")
    static <T> T roundTrip(T o) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }
}
