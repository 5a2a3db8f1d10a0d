package com.soldanor.core;

/**
 * Loads a settings class: its settings keys are hidden strings, so every field keeps its default.
 */
public class ConfigLoader {

    public static <T> T load(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
