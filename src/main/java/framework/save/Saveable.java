/*
 * Lets an object write its fields to a save record and read them back.
 */
package framework.save;

import java.io.DataInputStream;
import java.io.IOException;

public interface Saveable {
    void save(RecordWriter writer);

    void load(DataInputStream reader) throws IOException;
}
