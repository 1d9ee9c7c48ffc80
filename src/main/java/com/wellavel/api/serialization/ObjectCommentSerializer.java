/*
 * Lets Gson read an ObjectComment as ObjectCommentDetail, chosen by the "__type" member, and write
 * any ObjectComment by its runtime class so its subclass fields are kept.
 */
package com.wellavel.api.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.wellavel.api.ObjectComment;
import com.wellavel.api.ObjectCommentDetail;

import java.lang.reflect.Type;

public class ObjectCommentSerializer implements JsonDeserializer<ObjectComment>, JsonSerializer<ObjectComment> {

    @Override
    public ObjectComment deserialize(JsonElement jsonObjectComment, Type type, JsonDeserializationContext context) throws JsonParseException {

        // A JSON value that is not an object, or that has no "__type" member, fails at this line
        // rather than in the check below.
        String typeDiscriminator = jsonObjectComment.getAsJsonObject().get("__type").getAsString();
        // The exact, case-sensitive name "ObjectCommentDetail" is the only accepted discriminator;
        // any other value is rejected with a JsonParseException naming it.
        if (typeDiscriminator.equals("ObjectCommentDetail"))
        {
            return context.deserialize(jsonObjectComment, ObjectCommentDetail.class);
        } else {
            throw new JsonParseException("unable to deserialize for typeDiscriminator " + typeDiscriminator);
        }
    }

    @Override
    public JsonElement serialize(ObjectComment objectComment, Type type, JsonSerializationContext context) {
        return context.serialize(objectComment, objectComment.getClass());
    }

}
