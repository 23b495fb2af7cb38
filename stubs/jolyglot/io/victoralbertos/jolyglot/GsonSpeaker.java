package io.victoralbertos.jolyglot;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Stand-in for io.victoralbertos.jolyglot.GsonSpeaker (Jolyglot, not served): JolyglotGenerics on Gson. */
public class GsonSpeaker implements JolyglotGenerics {

    private final Gson gson = new Gson();

    @Override
    public String toJson(Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }

    @Override
    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
