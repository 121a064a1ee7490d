/*
 * Component factory that ignores the container and returns the same value, fixed at construction,
 * on every create call.
 */
package com.google.firebase.components;

public final class ValueComponentFactory<T> implements ComponentFactory<T> {
    public final T value;

    public ValueComponentFactory(final T value) {
        this.value = value;
    }

    @Override
    public final T create(final ComponentContainer componentContainer) {
        return value;
    }
}
