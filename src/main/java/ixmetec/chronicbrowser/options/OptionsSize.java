/*
 * Three size steps, each with a multiplication factor, plus a Gson deserializer that maps a JSON
 * string to a constant by name and ignores case. Unknown names fall back to NORMAL. Constant order
 * matters because map options store and restore the ordinal: SMALL, NORMAL and LARGE are 0, 1 and
 * 2.
 */
package ixmetec.chronicbrowser.options;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public enum OptionsSize {
    SMALL(0.8f),
    NORMAL(1f),
    LARGE(1.3f);

    private final float sizeFactor;

    OptionsSize(float sizeFactor) {
        this.sizeFactor = sizeFactor;
    }
    public float getSizeFactor() {
        return sizeFactor;
    }

    public static JsonDeserializer<OptionsSize> typeAdapter = new JsonDeserializer<OptionsSize>() {
        @Override
        public OptionsSize deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            var gson = new Gson();
            // Uppercasing lets "large" and "Large" both match LARGE; any other text, such as
            // "huge", falls through to NORMAL.
            var text = json.getAsString().toUpperCase();
            switch (text) {
                case "SMALL":
                    return OptionsSize.SMALL;
                case "LARGE":
                    return OptionsSize.LARGE;
                case "NORMAL":
                    return OptionsSize.NORMAL;
            }
            return OptionsSize.NORMAL;
        }
    };
}
