// Stand-in for FML's FMLEnvironment: the side the host runs as (the client by default; a host may change it before loading).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
