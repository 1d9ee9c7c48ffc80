/*
 * Maps AssetTrustFilter to and from JSON for Gson: reading picks the concrete class from the
 * object's "__type" member, and writing uses the filter's runtime class so its subclass fields are
 * kept.
 */
package com.wellavel.api.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.wellavel.api.AssetTrustFilter;
import com.wellavel.api.TimeTakenWindowAssetTrustFilter;

import java.lang.reflect.Type;

public class AssetTrustFilterSerializer implements JsonDeserializer<AssetTrustFilter>, JsonSerializer<AssetTrustFilter> {

    @Override
    public AssetTrustFilter deserialize(JsonElement jsonAssetTrustFilter, Type type, JsonDeserializationContext context) throws JsonParseException {
        // A JSON value that is not an object, or that has no "__type" member, fails here before
        // any class is chosen.
        String typeDiscriminator = jsonAssetTrustFilter.getAsJsonObject().get("__type").getAsString();
        // Only the exact, case-sensitive name "TimeTakenWindowAssetTrustFilter" is accepted; any
        // other discriminator ends in the JsonParseException below, which names the rejected
        // value.
        if (typeDiscriminator.equals("TimeTakenWindowAssetTrustFilter"))
        {
            return context.deserialize(jsonAssetTrustFilter, TimeTakenWindowAssetTrustFilter.class);
        } else {
            throw new JsonParseException("unable to deserialize for typeDiscriminator " + typeDiscriminator);
        }
    }

    @Override
    public JsonElement serialize(AssetTrustFilter assetTrustFilter, Type type, JsonSerializationContext context) {
        return context.serialize(assetTrustFilter, assetTrustFilter.getClass());
    }

}
