// Replacement for the support library's obfuscated map class: the served SimpleArrayMap
// (com.android.support:collections) with the two index calls that e.java uses.
package android.support.v4.c;

import android.support.v4.util.SimpleArrayMap;

public class h<K, V> extends SimpleArrayMap<K, V> {

    public h() {
        super();
    }

    public h(int capacity) {
        super(capacity);
    }

    /** The value at index i. */
    public V c(int i) {
        return valueAt(i);
    }

    /** Removes the entry at index i and returns its value. */
    public V d(int i) {
        return removeAt(i);
    }
}
