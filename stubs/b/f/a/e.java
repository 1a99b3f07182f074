package b.f.a;

import android.util.Log;

/** Stand-in for a shrunk logging helper of an outside library: logs the message. */
public class e {
    public static void a(String message) {
        Log.d("fmod", message);
    }
}
