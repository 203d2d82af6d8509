// Stand-in for Mojang's MapCodec: here only the unit codec a block hands out.
package com.mojang.serialization;

import java.util.function.Supplier;

public final class MapCodec<A> {
    private final Supplier<A> unit;

    private MapCodec(Supplier<A> unit) {
        this.unit = unit;
    }

    public static <A> MapCodec<A> unit(Supplier<A> unit) {
        return new MapCodec<>(unit);
    }

}
