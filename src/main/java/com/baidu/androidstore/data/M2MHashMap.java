/*
 * Multimap kept in a single HashMap, where each key holds either one bare value or a HashSet of
 * values. A key starts in the bare form and switches to a set when a second value is put under it.
 * In the bare form, values are compared by identity. In the set form they are compared by equals
 * and hashCode. No method here locks, so callers must serialize access themselves.
 */
package com.baidu.androidstore.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * M2M hash map.
 *
 * @param <K> Key
 * @param <V> Value
 */
public class M2MHashMap<K, V> {

    /**
     * V must not itself be a HashSet, because every method treats a stored HashSet as the
     * multi-value form.
     */
    private HashMap<K, Object> map;

    public M2MHashMap() {
        map = new HashMap<K, Object>();
    }

    public boolean contains(K key, V value) {
        Object o = map.get(key);
        if (o == null) {
            return false;
        }

        if (o instanceof HashSet) {
            return ((HashSet<?>) o).contains(value);
        } else {
            // In the single-value form, matching is by reference identity, not equals.
            return (o == value) ? true : false;
        }
    }

    /**
     * Builds a text listing of the map's entries.
     *
     * @param title first line of the listing
     */
    public void dump(String title) {
        StringBuilder sb = new StringBuilder();
        sb.append(title).append("\n");
        Iterator<Map.Entry<K, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<K, Object> entry = iterator.next();
            // The listing puts each key on a line starting with "--". Each of its values follows
            // on a "----" line showing the simple class name and hash code.
            sb.append("--").append(entry.getKey()).append("\n");
            Object o = entry.getValue();
            if (o instanceof HashSet) {
                Iterator<?> iterator2 = ((HashSet<?>) o).iterator();
                while (iterator2.hasNext()) {
                    Object o2 = iterator2.next();
                    sb.append("----").append(o2.getClass().getSimpleName()).append("|").append(o2.hashCode()).append("\n");
                }
            } else {
                sb.append("----").append(o.getClass().getSimpleName())
                        .append("|").append(o.hashCode()).append("\n");
            }
        }
    }

    /**
     * Returns the raw stored object, which is either a bare V or the live HashSet, or null when
     * the key is absent.
     */
    public Object get(K key) {
        return map.get(key);
    }

    public Collection<V> getValueSet(K key) {
        HashSet<V> set = null;
        Object v = map.get(key);
        if (v != null) {
            if (v instanceof HashSet) {
                // The stored set itself is returned, so changing it changes the map. A bare value
                // is instead wrapped in a new set that is not linked to the map.
                set = (HashSet<V>) v;
            } else {
                set = new HashSet<V>();
                set.add((V) v);
            }
        }
        return set;
    }

    public void put(K key, V value) {
        Object obj = map.get(key);
        if (obj == null) {
            // The first value is stored bare, without a set.
            map.put(key, value);
        } else if (obj instanceof HashSet) {
            ((HashSet<V>) obj).add(value);
        } else {
            // The second put converts the entry to a set. put(k, a) twice ends as a one-element
            // set {a}, because the HashSet drops the duplicate.
            HashSet<V> set = new HashSet<V>();
            set.add((V) obj);
            set.add(value);
            map.put(key, set);
        }
    }

    public void remove(K key) {
        map.remove(key);
    }

    public void remove(K key, V value) {
        Object o = map.get(key);
        if (o != null) {
            if (o instanceof HashSet) {
                HashSet<V> list = (HashSet<V>) o;
                list.remove(value);
                // An emptied set removes the key, so get returns null. A set that shrinks to one
                // element stays a set.
                if (list.size() == 0) {
                    map.remove(key);
                }
            } else {
                // A bare value is removed only if it is the same reference.
                if (o == value) {
                    map.remove(key);
                }
            }
        }
    }
}
