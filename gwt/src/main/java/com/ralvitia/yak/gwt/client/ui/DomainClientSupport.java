/*
 * Builds label maps for a domain of values, with a subclass supplying the entries through fill.
 * asLinkedHashMap keeps the order fill inserts in. asSortedMap orders by the keys' natural
 * ordering, so T must be Comparable there or TreeMap throws ClassCastException.
 */
package com.ralvitia.yak.gwt.client.ui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class DomainClientSupport<T> {

    /**
     * 获取显示标签及对应数据的Map
     * 
     * @param valueWithinLabel
     *            是否在显示的标签中附带数值内容
     */
    protected abstract void fill(Map<T, String> map, boolean valueWithinLabel);

    public LinkedHashMap<T, String> asLinkedHashMap(boolean valueWithinLabel) {
        final LinkedHashMap<T, String> map = new LinkedHashMap<T, String>();
        fill(map, valueWithinLabel);
        return map;
    }

    public LinkedHashMap<T, String> asLinkedHashMap() {
        return asLinkedHashMap(true);
    }

    /**
     * Shorthand for insertion order with the values shown in the labels.
     */
    public Map<T, String> asMap() {
        return asLinkedHashMap();
    }

    public Map<T, String> asSortedMap(boolean valueWithinLabel) {
        final TreeMap<T, String> map = new TreeMap<T, String>();
        fill(map, valueWithinLabel);
        return map;
    }

}
