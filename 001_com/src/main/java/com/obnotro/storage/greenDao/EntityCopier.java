package com.obnotro.storage.greenDao;

import org.greenrobot.greendao.DaoException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies the field values of a freshly read entity into an existing one (the DAOs' readEntity into an entity).
 */
final class EntityCopier {

    static <T> void copy(T from, T to) {
        for (Class<?> c = to.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    throw new DaoException(e);
                }
            }
        }
    }
}
