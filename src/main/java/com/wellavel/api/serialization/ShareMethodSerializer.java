/*
 * Maps ShareMethod to and from a single number: reading takes a byte and resolves it with
 * ShareMethod.findByAbbr, and writing emits the constant's key().
 */
package com.wellavel.api.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.wellavel.api.ShareMethod;

import java.lang.reflect.Type;

/**
 * ShareMethod Serializer
 */

public class ShareMethodSerializer implements JsonDeserializer<ShareMethod>, JsonSerializer<Object>{

    @Override
    public ShareMethod deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        byte shareMethodByte = json.getAsByte();
        return ShareMethod.findByAbbr(shareMethodByte);

    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The Object parameter is cast to ShareMethod, so passing any other type to this
        // serializer fails with ClassCastException.
        return new JsonPrimitive(((ShareMethod)src).key());
    }

}
