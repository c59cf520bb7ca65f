package com.google.android.gms.tagmanager;

import java.util.Map;

/**
 * Stand-in for Google Tag Manager's interface (Tag Manager is not served here): the container reads
 * a custom variable's value with the variable's parameters.
 */
public interface CustomVariableProvider {
    String getValue(Map<String, Object> parameters);
}
