package com.ralnoro.framework.themes.dao.builder;

import com.ralnoro.framework.themes.Theme;

/**
 * Loads the definitions of the registered themes and answers them by name.
 */
public interface ThemeDAOInterface {

    /**
     * Loads the theme definitions.
     */
    public void init();

    /**
     * Loads the theme definitions again.
     */
    public void reload();

    /**
     * @param name the theme name
     * @return the theme, or null when none of that name is loaded
     */
    public Theme getTheme(String name);
}
