/*
 * Puts a single string into a new Message's data Bundle under the given key and posts it to the
 * handler.
 */
package ixmetec.chronicbrowser.helpers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MessageHandlerHelper {
    public static void sendMessagetoHandler(Handler h, String s, String key) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(key, s);
        msg.setData(b);
        h.sendMessage(msg);
    }
}
