package com.obdatia.networkapp.utils;

/**
 * Looks up a resource id by its name in a generated R class, e.g. {@code getId("tv_title", R.id.class)}.
 */
public class RUtils {

    public static int getId(String name, Class<?> rClass) throws NoSuchFieldException, IllegalAccessException {
        return rClass.getField(name).getInt(null);
    }
}
