package kunal.com.calllimiter;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves a Serializable object to the app's private file named by the key, and reads it back.
 * Both methods are static, since callers reach them through fields they never assign.
 */
public class Internal {

    public static void writeObject(Context context, String key, Object object) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
    }

    /** Throws FileNotFoundException, an IOException, when nothing was saved under the key. */
    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
