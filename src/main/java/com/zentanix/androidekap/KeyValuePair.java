package com.zentanix.androidekap;

/**
 * Anahtar-deger cifti; servis parametreleri ve spinner ogeleri icin. Spinner anahtari gosterir.
 */
public class KeyValuePair<K, V> {

    private final K key;
    private final V value;

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() { return key; }

    public V getValue() { return value; }

    @Override
    public String toString() { return String.valueOf(key); }
}
