// Stand-in for DataFixerUpper's Either: a value that is one of two kinds.
package com.mojang.datafixers.util;

import java.util.function.Function;

/**
 * Only map exists; DataFixerUpper's Either also has left() and right() returning Optionals.
 */
public abstract class Either<L, R> {
    private Either() {}

    public abstract <C> C map(Function<? super L, ? extends C> left, Function<? super R, ? extends C> right);

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>() {
            public <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r) { return l.apply(value); }
        };
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>() {
            public <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r) { return r.apply(value); }
        };
    }
}
