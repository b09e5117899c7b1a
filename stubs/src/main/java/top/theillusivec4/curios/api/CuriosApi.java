// Stand-in for Curios' CuriosApi: only the helper that the collectibles mod's CuriosBridge looks up by reflection.
package top.theillusivec4.curios.api;

import top.theillusivec4.curios.api.type.util.ICuriosHelper;

public final class CuriosApi {
    private static final ICuriosHelper HELPER = new ICuriosHelper();

    private CuriosApi() {}

    public static ICuriosHelper getCuriosHelper() { return HELPER; }
}
