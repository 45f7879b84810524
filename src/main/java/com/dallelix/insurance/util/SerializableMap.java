package com.dallelix.insurance.util;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map of strings through an Intent or Bundle.
 */
public class SerializableMap implements Serializable {

    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
