package com.wellavel.api.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.wellavel.api.AssetBase;
import com.wellavel.api.PhotoAsset01;

import java.lang.reflect.Type;

/**
 * Provides serialization and de-serialization support for AssetBase.
 * The concrete type is chosen from the "__type" discriminator, so that a List of PhotoAsset01s
 * is not reduced to objects of type AssetBase.
 */
public class AssetBaseSerializer implements JsonDeserializer<AssetBase>, JsonSerializer<Object> {

    /**
     * A PhotoAsset01 is serialized with its concrete class; anything else goes to the context as is.
     */
    @Override
    public JsonElement serialize(Object asset, Type typeOfAsset, JsonSerializationContext context) {
        // Passing the concrete class makes Gson write PhotoAsset01's own fields, not only those of
        // the declared type.
        if (asset instanceof PhotoAsset01) {
            return context.serialize(asset, PhotoAsset01.class);
        } else {
            // Any other object goes to the context with no type given, so Gson picks its runtime
            // class.
            return context.serialize(asset);
        }
    }

    @Override
    public AssetBase deserialize(JsonElement jsonAsset, Type typeOfJsonAsset, JsonDeserializationContext context) throws JsonParseException {
        // A non-object element makes getAsJsonObject throw IllegalStateException; a missing
        // "__type" gives null from get and then a NullPointerException.
        String typeDiscriminator = jsonAsset.getAsJsonObject().get("__type").getAsString();
        if (typeDiscriminator.equals("PhotoAsset01")) {
            return context.deserialize(jsonAsset, PhotoAsset01.class);
        } else {
            throw new JsonParseException("unable to deserialize for typeDiscriminator " + typeDiscriminator);
        }
    }
}
