package com.mm.android.direct.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies of serializable objects (device configs), so that an edited copy leaves the
 * original as the device sent it.
 */
public class CloneUtils {
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T clone(T obj) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(obj);
            // Closing flushes the stream's buffer; without it, toByteArray can miss the object's
            // last bytes.
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray()));
            return (T) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a reachable field that is not Serializable, gives null, so
            // callers must check for it.
            return null;
        }
    }
}
