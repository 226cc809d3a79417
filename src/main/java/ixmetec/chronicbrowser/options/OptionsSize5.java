/*
 * Five size steps from 0.75 to 1.5 times normal, with a Gson deserializer that ignores case;
 * OptionHandler registers it for reading the stored text viewer options. An unrecognised name
 * becomes NORMAL instead of failing, so the JSON still loads.
 */
package ixmetec.chronicbrowser.options;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public enum OptionsSize5 {
    SMALLER(0.75f),
    SMALL(0.875f),
    NORMAL(1f),
    LARGE(1.25f),
    LARGER(1.5f);

    private float sizeFactor;

    OptionsSize5(float sizeFactor){
        this.sizeFactor = sizeFactor;

    }

   /**
    * Matches the uppercased JSON string to a constant name, e.g. "smaller" gives SMALLER; any name
    * not listed gives NORMAL.
    */
   public static JsonDeserializer<OptionsSize5> typeAdapter = new JsonDeserializer<OptionsSize5>() {
        @Override
        public OptionsSize5 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            var gson = new Gson();
            var text = json.getAsString().toUpperCase();
            switch (text){
                case "SMALLER":
                    return OptionsSize5.SMALLER;
                case "SMALL":
                    return OptionsSize5.SMALL;
                case "LARGE":
                    return OptionsSize5.LARGE;
                case "LARGER":
                    return OptionsSize5.LARGER;
                case "NORMAL":
                    return OptionsSize5.NORMAL;
            }
            return OptionsSize5.NORMAL;
        }
    };

    /**
     * OptionHandler passes this to its GsonBuilder as the adapter for this enum.
     */
    public static JsonDeserializer<OptionsSize5> getTypeAdapter() {
        return typeAdapter;
    }

    public float getSizeFactor(){
        return sizeFactor;
    }
}
