/*
 * Builds a send intent to the contact address with a fixed subject, an empty body and a plain-text
 * type, then starts it from the given activity.
 */
package ixmetec.chronicbrowser.helpers;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the user's mail app with a message to the developer.
 */
public class EmailHelper {

    private static final String CONTACT_ADDRESS = "contact@developer.example";

    public static void startEmailWithSolvappsAdress(Activity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{CONTACT_ADDRESS});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hello Developer");
        // The text/plain type lets mail and messaging apps offer to handle the send intent.
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        activity.startActivity(emailIntent);
    }
}
