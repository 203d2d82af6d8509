package com.galratia.platform;

import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * A registered game object. It wraps the holder from the deferred register, so get() only works
 * once registration has run.
 *
 * @param <T> Game object type
 */
public class GameObject<T> {
    private final DeferredHolder<? super T, T> holder;

    public GameObject(DeferredHolder<? super T, T> holder) {
        this.holder = holder;
    }

    public T get() {
        return holder.get();
    }
}
