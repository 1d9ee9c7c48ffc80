/*
 * Converts the API's enum types to and from their numeric keys for Gson. Both directions pick the
 * enum by searching the text of the declared Type for each supported name in the same fixed order,
 * and throw JsonParseException for any other type. Deserialize scans the chosen enum for a
 * matching key; serialize finds the constant by name and writes its key.
 */
package com.wellavel.api.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.wellavel.api.AuthenticationStatus;
import com.wellavel.api.PushPlatform;
import com.wellavel.api.TrustPhotoVisibilityRule;
import com.wellavel.api.UserCreateResult;
import com.wellavel.api.VoteStatus;

import java.lang.reflect.Type;

/**
 * EnumSerializer
 */

public class EnumSerializer implements JsonDeserializer<Enum>, JsonSerializer<Enum> {

    @Override
    public Enum deserialize(JsonElement jsonEnum, Type type, JsonDeserializationContext context) throws JsonParseException {

        Enum enumValue = null;
        // The JSON value is read as a byte before any type test, so a value that cannot be read as
        // a byte fails even when the type is unsupported.
        byte enumKey = jsonEnum.getAsByte();

        // Matching is by substring of type.toString(), so the first listed name found wins; a type
        // whose text contains both "PushPlatform" and "VoteStatus" would be treated as
        // PushPlatform.
        if (type.toString().contains("AuthenticationStatus")) {
            for (AuthenticationStatus e : AuthenticationStatus.values()) {
                // The loop does not stop at a match, so if two constants shared a key the later
                // one would be kept; with JSON 2 the result is the constant whose key() is 2.
                if ((enumKey == e.key())) {
                    enumValue = e;
                }
            }
        } else if (type.toString().contains("PushPlatform")) {
            for (PushPlatform e : PushPlatform.values()) {
                if ((enumKey == e.key())) {
                    enumValue = e;
                }
            }
        } else if (type.toString().contains("UserCreateResult")) {
            for (UserCreateResult e : UserCreateResult.values()) {
                if ((enumKey == e.key())) {
                    enumValue = e;
                }
            }
        } else if (type.toString().contains("TrustPhotoVisibilityRule")) {
            for (TrustPhotoVisibilityRule e : TrustPhotoVisibilityRule.values()) {
                if ((enumKey == e.key())) {
                    enumValue = e;
                }
            }
        } else if (type.toString().contains("VoteStatus")) {
            for (VoteStatus e : VoteStatus.values()) {
                if ((enumKey == e.key())) {
                    enumValue = e;
                }
            }
        } else {
            throw new JsonParseException("unsupported type: " + type.toString());
        }

        // Null is returned when no constant has the key, so an unknown number becomes a null value
        // rather than an exception.
        return enumValue;
    }

    @Override
    public JsonElement serialize(Enum enumValue, Type type, JsonSerializationContext context) {

        JsonPrimitive primitive = null;

        // Enums are written as their numeric key
        if (type.toString().contains("AuthenticationStatus")) {
            // valueOf on toString() depends on toString() returning the constant's declared name;
            // the looked-up constant's key() is what goes into the JSON primitive.
            primitive = new JsonPrimitive(AuthenticationStatus.valueOf(enumValue.toString()).key());
        } else if (type.toString().contains("PushPlatform")) {
            primitive = new JsonPrimitive(PushPlatform.valueOf(enumValue.toString()).key());
        } else if (type.toString().contains("UserCreateResult")) {
            primitive = new JsonPrimitive(UserCreateResult.valueOf(enumValue.toString()).key());
        } else if (type.toString().contains("TrustPhotoVisibilityRule")) {
            primitive = new JsonPrimitive(TrustPhotoVisibilityRule.valueOf(enumValue.toString()).key());
        } else if (type.toString().contains("VoteStatus")) {
            primitive = new JsonPrimitive(VoteStatus.valueOf(enumValue.toString()).key());
        } else {
            throw new JsonParseException("unsupported type: " + type.toString());
        }

        return primitive;
    }

}
