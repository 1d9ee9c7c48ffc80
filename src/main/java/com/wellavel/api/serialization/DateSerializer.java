package com.wellavel.api.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * This class handles the \/Date(milliseconds)\/ JSON date format
 */

public class DateSerializer implements JsonSerializer<Object>, JsonDeserializer<Date> {

    /**
     * @param json JsonElement of JSON Date
     * @param typeOfT typeOfT
     * @param context Deserialization context
     * @return Parsed date or Exception
     * @throws JsonParseException
     */
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Group 2 holds the milliseconds, and a "+offset" or "-offset" is matched by group 3 and
        // dropped, so "/Date(1000+0100)/" and "/Date(1000-0500)/" give 1000. In the regex, \/
        // matches a plain slash.
        String JSONDateToMilliseconds = "\\/(Date\\((-?\\d+)([+-].*)?\\))\\/";
        Pattern pattern = Pattern.compile(JSONDateToMilliseconds);
        // Text that does not match passes through unchanged and then fails in the Long parse with
        // NumberFormatException.
        String result = pattern.matcher(json.getAsJsonPrimitive().getAsString()).replaceAll("$2");
        String resultUnescape = result.replace("\\\\", "\\");
        return new Date(new Long(resultUnescape));
    }

    /**
     * Serialize the Date as a JSONDate
     */
    public JsonElement serialize(Date date, Type typeOfT, JsonSerializationContext context) {
        // Gson calls only the Object overload below; this overload serves direct callers.
        return getDatePrimitive(date);
    }

    /**
     * Serialize the Date as a JSONDate
     */
    @Override
    public JsonElement serialize(Object date, Type typeOfSrc, JsonSerializationContext context) {
        // Any non-Date argument throws ClassCastException.
        Date d = (Date) date;
        return getDatePrimitive(d);
    }

    private JsonPrimitive getDatePrimitive(Date date) {
        /*
            Starts with \/, followed by the characters Date(, then the milliseconds since the epoch.
            Finished with ) followed by \/
        */
        return new JsonPrimitive("\\/Date(" + date.getTime() + ")\\/");
    }

}
