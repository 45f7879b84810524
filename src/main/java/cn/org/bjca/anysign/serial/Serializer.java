/*
 * Wraps one Gson instance built with a field filter. For each declaring class, if any of its
 * non-static fields carries one of the three marker annotations, the unmarked fields of that class
 * are skipped; otherwise all of its fields are kept. Fields whose type is a Bitmap are dropped in
 * every class. HTML escaping is off, so characters such as < and = stay literal in the JSON text.
 */
package cn.org.bjca.anysign.serial;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import cn.org.bjca.anysign.json.annotation.JsonField;
import cn.org.bjca.anysign.serial.annotation.SerialField;
import cn.org.bjca.anysign.serialize.annotation.Serialized;

/**
 * JSON form of the signing beans. In a class that marks any of its fields with JsonField,
 * Serialized or SerialField only the marked fields are kept; in other classes every instance
 * field is kept. Null fields are left out.
 */
public class Serializer {
    private final Gson gson;

    public Serializer() {
        gson = new GsonBuilder().disableHtmlEscaping()
                .setExclusionStrategies(new MarkedFieldStrategy()).create();
    }

    public String serialize(Object object) {
        return gson.toJson(object);
    }

    /**
     * The result must be cast by the caller. Skipped fields are ignored on reading too, so they
     * keep their default values.
     */
    public Object deserialize(String json, Class<?> type) {
        return gson.fromJson(json, type);
    }

    static boolean isMarked(Field field) {
        return field.isAnnotationPresent(JsonField.class) || field.isAnnotationPresent(Serialized.class)
                || field.isAnnotationPresent(SerialField.class);
    }

    static boolean hasMarkedFields(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            // Static fields are not counted, so a marked constant alone does not switch a class to
            // marked-only mode.
            if (!Modifier.isStatic(field.getModifiers()) && isMarked(field)) {
                return true;
            }
        }
        return false;
    }

    private static class MarkedFieldStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Class<?> owner = f.getDeclaringClass();
            // The test looks only at the field's own declaring class. A marked subclass therefore
            // still keeps every field it inherits from an unmarked superclass.
            if (!hasMarkedFields(owner)) {
                return false;
            }
            return f.getAnnotation(JsonField.class) == null && f.getAnnotation(Serialized.class) == null
                    && f.getAnnotation(SerialField.class) == null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // Skips any value of type Bitmap or a subclass of it, whatever its marks.
            return android.graphics.Bitmap.class.isAssignableFrom(clazz);
        }
    }
}
