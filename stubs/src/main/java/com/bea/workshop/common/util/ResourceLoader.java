// Stand-in for the host's message loader: X.properties beside class X, formatted with MessageFormat.
package com.bea.workshop.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceLoader {
    private final Class<?> _owner;
    private ResourceBundle _bundle;

    public ResourceLoader(Class<?> owner) {
        _owner = owner;
    }

    /** Throws MissingResourceException for a missing bundle or key. */
    public String resource(String key, Object... args) {
        if (_bundle == null)
            _bundle = ResourceBundle.getBundle(_owner.getName(), Locale.ROOT, _owner.getClassLoader());
        return MessageFormat.format(_bundle.getString(key), args);
    }
}
