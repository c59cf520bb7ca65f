package com.google.android.gms.tagmanager;

import java.util.Map;

/**
 * Stand-in for Google Tag Manager's interface (Tag Manager is not served here): the container calls
 * a custom tag's execute with the tag's parameters.
 */
public interface CustomTagProvider {
    void execute(Map<String, Object> parameters);
}
