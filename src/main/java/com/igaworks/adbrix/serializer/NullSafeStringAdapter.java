/*
 * Gson hooks for strings: serialize turns each string into a JSON primitive, and deserialize
 * delegates to deserializeString. deserializeString returns null for JSON null and the primitive's
 * text otherwise.
 */
package com.igaworks.adbrix.serializer;

import com.google.gson.JsonParseException;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/***
 * Writes null strings as empty strings and reads JSON null back as null.
 */


public class NullSafeStringAdapter implements JsonDeserializer, JsonSerializer<String> {

    /**
     * Declared on the raw JsonDeserializer type, so the result is an Object and callers must cast
     * it.
     */
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeString(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
        if(src == null){
            return new JsonPrimitive("");
        }
        return new JsonPrimitive(src.toString());
    }

    public String deserializeString(JsonElement json, Type typeOfT, JsonDeserializationContext context)throws JsonParseException {
        if (json.isJsonNull()) {
            return null;
        }
        // An empty string returns "" early; the final line would give the same text.
        if(json.getAsString() != null && json.getAsString().length() == 0){
            return "";
        }
        // A JSON object or array reaching this point is not a primitive, so these getters throw
        // instead of returning a value.
        return json.getAsJsonPrimitive().getAsString();
    }
}
