/*
 * Converts ClientAgent values with Gson: deserialize reads the "__type" member to choose between
 * DeviceClientAgent and SocialClientAgent, and serialize writes any agent by its runtime class.
 */
package com.wellavel.api.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.wellavel.api.ClientAgent;
import com.wellavel.api.DeviceClientAgent;
import com.wellavel.api.SocialClientAgent;

import java.lang.reflect.Type;

/**
 * Provides serialization for ClientAgent
 */

public class ClientAgentSerializer implements JsonDeserializer<ClientAgent>, JsonSerializer<ClientAgent> {

    @Override
    public ClientAgent deserialize(JsonElement jsonClientAgent, Type type, JsonDeserializationContext context) throws JsonParseException {
        ClientAgent clientAgent = null;
        // Reading "__type" needs a JSON object that has that member; other input fails here,
        // before the name comparisons.
        String typeDiscriminator = jsonClientAgent.getAsJsonObject().get("__type").getAsString();
        // Only these two exact, case-sensitive names are accepted; any other value reaches the
        // exception below.
        if (typeDiscriminator.equals("DeviceClientAgent")) {
            clientAgent = context.deserialize(jsonClientAgent, DeviceClientAgent.class);
        } else if (typeDiscriminator.equals("SocialClientAgent")) {
            clientAgent = context.deserialize(jsonClientAgent, SocialClientAgent.class);
        } else {
            // The message carries the unrecognised discriminator, so a failure points to the value
            // that caused it.
            throw new JsonParseException("unable to deserialize for typeDiscriminator " + typeDiscriminator);
        }
        // clientAgent is assigned in every branch that does not throw, so the null it starts with
        // is replaced whenever this line is reached.
        return clientAgent;
    }

    @Override
    public JsonElement serialize(ClientAgent clientAgent, Type type, JsonSerializationContext context) {
        // Written by its runtime class, so the fields of the subclass are included.
        return context.serialize(clientAgent, clientAgent.getClass());
    }

}
