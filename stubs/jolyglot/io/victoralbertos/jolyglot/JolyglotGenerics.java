package io.victoralbertos.jolyglot;

import java.lang.reflect.Type;

/** Stand-in for io.victoralbertos.jolyglot.JolyglotGenerics (Jolyglot, not served): turns objects to JSON and back. */
public interface JolyglotGenerics {

    String toJson(Object src, Type typeOfSrc);

    <T> T fromJson(String json, Type typeOfT);
}
