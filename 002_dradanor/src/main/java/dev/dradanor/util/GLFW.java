/*
 * Gives GLFW-named constants and functions backed by Minecraft's InputConstants and LWJGL's SDL
 * mouse calls, so code written against GLFW names runs on SDL input. The key constants use SDL
 * scancode numbers, as KeyCodes.oldSdl's letter range shows (A is 4). The mouse buttons use SDL
 * button numbers: left 1, middle 2, right 3. Key and button state are read without the window
 * argument, while cursor calls hand it to SDL as the window handle.
 */
package dev.dradanor.util;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.FloatBuffer;

import org.lwjgl.sdl.SDLMouse;

public final class GLFW {
    private GLFW() {
    }

    public static final int GLFW_PRESS = 1;
    public static final int GLFW_RELEASE = 0;

    public static final int GLFW_MOUSE_BUTTON_LEFT = 1;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 3;
    public static final int GLFW_MOUSE_BUTTON_MIDDLE = 2;

    public static final int GLFW_KEY_UNKNOWN = 0;
    public static final int GLFW_KEY_A = 4;
    public static final int GLFW_KEY_B = 5;
    public static final int GLFW_KEY_C = 6;
    public static final int GLFW_KEY_F = 9;
    public static final int GLFW_KEY_K = 14;
    public static final int GLFW_KEY_M = 16;
    public static final int GLFW_KEY_N = 17;
    public static final int GLFW_KEY_V = 25;
    public static final int GLFW_KEY_X = 27;
    public static final int GLFW_KEY_Z = 29;
    public static final int GLFW_KEY_Y = 28;
    public static final int GLFW_KEY_R = 21;
    public static final int GLFW_KEY_L = 15;
    public static final int GLFW_KEY_T = 23;
    public static final int GLFW_KEY_W = 26;
    public static final int GLFW_KEY_PAGE_UP = 75;
    public static final int GLFW_KEY_PAGE_DOWN = 78;
    public static final int GLFW_KEY_6 = 35;
    public static final int GLFW_KEY_ESCAPE = 41;
    public static final int GLFW_KEY_SPACE = 44;
    public static final int GLFW_KEY_ENTER = 40;
    public static final int GLFW_KEY_KP_ENTER = 88;
    public static final int GLFW_KEY_BACKSPACE = 42;
    public static final int GLFW_KEY_DELETE = 76;
    public static final int GLFW_KEY_TAB = 43;

    public static final int GLFW_KEY_HOME = 74;
    public static final int GLFW_KEY_END = 77;

    public static final int GLFW_KEY_UP = 82;
    public static final int GLFW_KEY_DOWN = 81;
    public static final int GLFW_KEY_LEFT = 80;
    public static final int GLFW_KEY_RIGHT = 79;

    public static final int GLFW_KEY_LEFT_SHIFT = 225;
    public static final int GLFW_KEY_RIGHT_SHIFT = 229;
    public static final int GLFW_KEY_LEFT_CONTROL = 224;
    public static final int GLFW_KEY_RIGHT_CONTROL = 228;

    public static final int GLFW_CURSOR = 208897;
    public static final int GLFW_CURSOR_NORMAL = 212993;
    public static final int GLFW_CURSOR_DISABLED = 212995;

    public static int glfwGetKey(long window, int key) {
        // window is unused, and key is passed to InputConstants as it is.
        return InputConstants.isKeyDown(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        // Null buffers skip reading the cursor position. Button n tests bit n-1 of SDL's
        // held-button mask, so right (3) tests bit 2, value 4.
        int held = SDLMouse.SDL_GetMouseState((FloatBuffer) null, (FloatBuffer) null);
        return (held & (1 << (button - 1))) != 0 ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static void glfwSetCursorPos(long window, double x, double y) {
        // The coordinates are narrowed to float for SDL.
        SDLMouse.SDL_WarpMouseInWindow(window, (float) x, (float) y);
    }

    public static void glfwSetInputMode(long window, int mode, int value) {
        // Only the cursor mode is handled: GLFW_CURSOR_DISABLED turns on SDL relative mouse mode,
        // and any other value turns it off. Other modes do nothing.
        if (mode == GLFW_CURSOR) {
            SDLMouse.SDL_SetWindowRelativeMouseMode(window, value == GLFW_CURSOR_DISABLED);
        }
    }
}
