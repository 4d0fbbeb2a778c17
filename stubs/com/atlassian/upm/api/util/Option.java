// Stand-in for the plug-in manager's (UPM) optional value: zero or one element.
package com.atlassian.upm.api.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Option<T> implements Iterable<T> {

    private final T value;

    private Option(T _value) {
        value = _value;
    }

    public static <T> Option<T> some(T value) {
        if (value == null) {
            throw new NullPointerException("some(null)");
        }
        return new Option<T>(value);
    }

    public static <T> Option<T> none(Class<T> type) {
        return new Option<T>(null);
    }

    public boolean isDefined() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("none");
        }
        return value;
    }

    public T getOrElse(T other) {
        return value != null ? value : other;
    }

    public Iterator<T> iterator() {
        return value != null ? Collections.singleton(value).iterator() : Collections.<T>emptyIterator();
    }

    @Override
    public String toString() {
        return value != null ? "some(" + value + ")" : "none()";
    }
}
