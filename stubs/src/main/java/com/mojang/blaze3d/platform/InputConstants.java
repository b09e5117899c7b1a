// Stand-in for Blaze3D's InputConstants: the GLFW key codes the collectibles mod and the host's widgets use.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_A = 65, KEY_ESCAPE = 256, KEY_RETURN = 257, KEY_BACKSPACE = 259, KEY_DELETE = 261,
            KEY_RIGHT = 262, KEY_LEFT = 263, KEY_HOME = 268, KEY_END = 269, KEY_NUMPADENTER = 335, KEY_LSHIFT = 340, KEY_RSHIFT = 344;
    public static final int MOD_SHIFT = 1, MOD_CONTROL = 2;

    private InputConstants() {}
}
