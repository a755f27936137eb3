/*
 * Writes a Serializable to bytes with ObjectOutputStream and reads it back with ObjectInputStream.
 * Failures become unchecked exceptions: IllegalStateException when writing and
 * IllegalArgumentException when reading.
 */
package serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of stored objects to and from bytes.
 */
public final class ListSerializer {

    public static byte[] serialize(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // try-with-resources closes and flushes the stream before toByteArray runs, so the
            // returned bytes are complete.
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // Returns the object graph as an Object; the caller must cast it to the stored type.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
