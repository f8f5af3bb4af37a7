// STAND-IN for the ONE store IAP plugin v16's ConverterFactory: reads an answer's JSON into a
// Response, with Gson.
package com.skplanet.dodo.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.skplanet.dodo.pdu.Response;

public class ConverterFactory {

    public static Converter getConverter() {
        return new Converter();
    }

    public static class Converter {
        /** The Response, or null when json is not one. */
        public Response fromJson(String json) {
            try {
                return new Gson().fromJson(json, Response.class);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }
}
