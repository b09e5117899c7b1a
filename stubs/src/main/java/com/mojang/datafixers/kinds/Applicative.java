// Stand-in for DataFixerUpper's Applicative: map plus group, what RecordCodecBuilder.Instance offers.
package com.mojang.datafixers.kinds;

import com.mojang.datafixers.Products;
import java.util.function.Function;

public interface Applicative<F extends K1> {
    <A, R> App<F, R> map(Function<? super A, ? extends R> function, App<F, A> box);

    default <T1> Products.P1<F, T1> group(App<F, T1> t1) {
        return new Products.P1<>(t1);
    }
}
