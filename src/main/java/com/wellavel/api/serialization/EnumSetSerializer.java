/*
 * Reads the API's enum sets from one numeric JSON value for Gson; there is no serializer here. The
 * text of the declared Type selects the enum, each of its constants is then tested against the
 * value, and an unsupported type throws JsonParseException.
 */
package com.wellavel.api.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.wellavel.api.AuthenticationStatus;
import com.wellavel.api.ChangeNature;
import com.wellavel.api.ChangeSubject;
import com.wellavel.api.ClientMessageFlags;
import com.wellavel.api.ResponseStatus;
import com.wellavel.api.TrustPhotoVisibilityRule;

import java.lang.reflect.Type;
import java.util.EnumSet;

/**
 * EnumSet Serializer
 */
public class EnumSetSerializer implements JsonDeserializer<EnumSet> {

    /**
     * Flag enums are read as a bit mask of their keys; AuthenticationStatus and
     * TrustPhotoVisibilityRule are read as a single key.
     */
    @Override
    public EnumSet deserialize(JsonElement jsonEnumSet, Type type, JsonDeserializationContext context) throws JsonParseException {
        EnumSet enumSet;
        // The mask is read as a single byte, so only flags whose keys fit in a byte can be set
        // from it.
        byte enumKey = jsonEnumSet.getAsByte();

        if (type.toString().contains("ResponseStatus")) {
            enumSet = EnumSet.noneOf(ResponseStatus.class);
            for (ResponseStatus e : ResponseStatus.values()) {
                // A constant is added when all of its key bits are in the mask: for keys 1, 2 and
                // 4 and input 5, the constants with keys 1 and 4 are added. A constant whose key
                // is 0 would match every input.
                if ((e.key() & enumKey) == e.key()) {
                    enumSet.add(e);
                }
            }

        } else if (type.toString().contains("ClientMessageFlags")) {
            enumSet = EnumSet.noneOf(ClientMessageFlags.class);
            for (ClientMessageFlags e : ClientMessageFlags.values()) {
                if ((e.key() & enumKey) == e.key()) {
                    enumSet.add(e);
                }
            }

        } else if (type.toString().contains("AuthenticationStatus")) {
            enumSet = EnumSet.noneOf(AuthenticationStatus.class);
            for (AuthenticationStatus e : AuthenticationStatus.values()) {
                // Here the value is one key, not a mask, so at most one constant is added and the
                // loop stops at the first match; an unknown key gives an empty set.
                if ((enumKey == e.key())) {
                    enumSet.add(e);
                    break;
                }
            }

        } else if (type.toString().contains("TrustPhotoVisibilityRule")) {
            enumSet = EnumSet.noneOf(TrustPhotoVisibilityRule.class);
            for (TrustPhotoVisibilityRule e : TrustPhotoVisibilityRule.values()) {
                if ((enumKey == e.key())) {
                    enumSet.add(e);
                    break;
                }
            }

        } else if (type.toString().contains("ChangeSubject")) {
            enumSet = EnumSet.noneOf(ChangeSubject.class);
            for (ChangeSubject e : ChangeSubject.values()) {
                if ((e.key() & enumKey) == e.key()) {
                    enumSet.add(e);
                }
            }

        } else if (type.toString().contains("ChangeNature")) {
            enumSet = EnumSet.noneOf(ChangeNature.class);
            for (ChangeNature e : ChangeNature.values()) {
                if ((e.key() & enumKey) == e.key()) {
                    enumSet.add(e);
                }
            }

        } else {
            throw new JsonParseException("unsupported type: " + type.toString());
        }

        // Each branch builds its set with EnumSet.noneOf, so the result is typed to the matched
        // enum even when it comes back empty.
        return enumSet;
    }

}
