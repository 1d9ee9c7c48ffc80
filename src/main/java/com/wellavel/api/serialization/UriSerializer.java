/*
 * Writes an Android Uri as its string form and reads one back from a JSON string with Uri.parse.
 */
package com.wellavel.api.serialization;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * UriSerializer
 */

public class UriSerializer implements JsonSerializer<Object>, JsonDeserializer<Uri> {

    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON value that is not a primitive, such as an object or array, fails here before any
        // parsing.
        String uriString = json.getAsJsonPrimitive().getAsString();
        return Uri.parse(uriString);
    }

    /**
     * Gson calls the Object overload below through JsonSerializer<Object>; this Uri overload is
     * reached only by direct calls whose argument is statically a Uri.
     */
    public JsonElement serialize(Uri uri, Type typeOfT, JsonSerializationContext context) {
        return new JsonPrimitive(uri.toString());
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(((Uri)src).toString());
    }

}
