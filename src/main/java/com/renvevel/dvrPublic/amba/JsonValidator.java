package com.renvevel.dvrPublic.amba;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;

public class JsonValidator {

    /**
     * Whether the text is exactly one whole JSON value: a reply cut in pieces, or two replies
     * joined, is not.
     */
    public static boolean validate(String text) {
        if (text == null) {
            return false;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            new Gson().getAdapter(JsonElement.class).read(reader);
            return reader.peek() == JsonToken.END_DOCUMENT;
        } catch (Exception e) {
            return false;
        }
    }
}
