/*
 * Looks up a string resource by its name at run time, returning a placeholder that names the key
 * when the lookup fails.
 */
package ixmetec.chronicbrowser.helpers;

import android.content.Context;

public class ResourceHelper {

    public static String getStringResourceByName(Context context, String aString) {
        String result = "";
        try {
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws, which
            // lands in the catch below.
            int resId = context.getResources().getIdentifier(aString, "string", context.getPackageName());
            result =  context.getString(resId);
        }
        catch (Exception ex)
        {
            result = "String not found for'" + aString + "'";
        }

        return result;

    }


}
