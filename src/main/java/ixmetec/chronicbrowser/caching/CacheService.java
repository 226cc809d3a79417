/*
 * Converts objects to and from byte arrays with Java serialization, so they can be stored as
 * database blobs. Reading returns null instead of throwing, both for a null array and for any
 * stream or class-lookup failure, so callers must handle null. Writing lets IOException propagate,
 * including when the object graph is not serializable.
 */
package ixmetec.chronicbrowser.caching;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class CacheService {

    public Object getObjectFromData(byte[] blob) {

        ObjectInputStream in;
        Object obj=null;
        if(blob!=null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(blob);

            try {
                in = new ObjectInputStream(bais);
                obj = in.readObject();
                in.close();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public byte[] getBytes(Object object) throws IOException {

        byte[] bytes;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        bytes=bos.toByteArray();
        oos.close();
        bos.close();
        return bytes;
    }
}
