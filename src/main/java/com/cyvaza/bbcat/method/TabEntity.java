/*
 * Wraps a fixed title that CommonTabLayout reads through CustomTabEntity.
 */
package com.cyvaza.bbcat.method;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A text-only tab of a CommonTabLayout.
 */
public class TabEntity implements CustomTabEntity {

    private String title;

    public TabEntity(String title) {
        this.title = title;
    }

    /**
     * Returns the title as given, null included.
     */
    @Override
    public String getTabTitle() {
        return title;
    }
}
