package com.cyvaza.bbcat.method;

import com.cyvaza.bbcat.bean.MenuItem;
import com.cyvaza.bbcat.tools.ContextUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdatia.networkapp.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the home tool grid on the phone: the user's favourite tools and the recommended ones
 * ("cold weapons"), each list as JSON in sp_bbcat.
 */
public class MenuHelper {

    private static final String FAVORITE = "menu_favorite_list";
    private static final String COLD_WEAPON = "menu_cold_weapon_list";

    private static SpUtil sp() {
        return new SpUtil(ContextUtil.getContext(), "sp_bbcat");
    }

    private static List<MenuItem> read(String key) {
        List<MenuItem> list = new Gson().fromJson(sp().getStringValue(key), new TypeToken<List<MenuItem>>() {
        }.getType());
        return list == null ? new ArrayList<MenuItem>() : list;
    }

    private static void save(String key, List<MenuItem> list) {
        sp().setValue(key, new Gson().toJson(list));
    }

    public static List<MenuItem> getPreferFavoriteList() {
        return read(FAVORITE);
    }

    public static List<MenuItem> getPreferColdWeaponList() {
        return read(COLD_WEAPON);
    }

    public static void savePreferFavoriteList(List<MenuItem> list) {
        save(FAVORITE, list);
    }

    public static void savePreferColdWeaponList(List<MenuItem> list) {
        save(COLD_WEAPON, list);
    }

    /** Adds the tool to the favourites and marks it chosen among the recommended ones. */
    public static void addPreferFavoriteItem(MenuItem item) {
        List<MenuItem> favorites = getPreferFavoriteList();
        favorites.add(item);
        savePreferFavoriteList(favorites);
        markSelected(item, "1");
    }

    /** Drops the tool from the favourites and marks it free again among the recommended ones. */
    public static void deletePreferFavoriteItem(MenuItem item) {
        List<MenuItem> favorites = getPreferFavoriteList();
        for (int i = favorites.size() - 1; i >= 0; i--) {
            if (same(favorites.get(i), item)) {
                favorites.remove(i);
            }
        }
        savePreferFavoriteList(favorites);
        markSelected(item, "0");
    }

    private static void markSelected(MenuItem item, String selected) {
        item.setSelected(selected);
        List<MenuItem> cold = getPreferColdWeaponList();
        for (MenuItem m : cold) {
            if (same(m, item)) {
                m.setSelected(selected);
            }
        }
        savePreferColdWeaponList(cold);
    }

    private static boolean same(MenuItem a, MenuItem b) {
        return a.getId() == null ? a.getName() != null && a.getName().equals(b.getName()) : a.getId().equals(b.getId());
    }
}
