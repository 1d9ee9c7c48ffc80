/*
 * Writes GetAssetQuery values by their runtime class, so Gson includes the subclass fields rather
 * than only those declared on GetAssetQuery; there is no deserializer.
 */
package com.wellavel.api.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.wellavel.api.GetAssetQuery;

import java.lang.reflect.Type;

public class GetAssetQuerySerializer implements JsonSerializer<GetAssetQuery> {

    /**
     * Serializes the query with its concrete class.
     */
    @Override
    public JsonElement serialize(GetAssetQuery  getAssetQuery, Type type, JsonSerializationContext context) {
        return context.serialize(getAssetQuery, getAssetQuery.getClass());
    }

}
