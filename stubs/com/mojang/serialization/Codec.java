// Stand-in for the game's serialization library Codec: a two-way mapping between a value and its
// tag form. xmap chains conversions onto an existing codec.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public interface Codec<A> {

    A decode(Tag tag);

    Tag encode(A value);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public S decode(Tag tag) {
                return to.apply(base.decode(tag));
            }

            @Override
            public Tag encode(S value) {
                return base.encode(from.apply(value));
            }
        };
    }
}
