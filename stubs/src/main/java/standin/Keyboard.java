// Stand-in for the host keyboard state (Minecraft's InputConstants/GLFW): shift and control flags set by the host.
package standin;

public final class Keyboard {
    /** True while shift is held; read by Screen.hasShiftDown(). */
    public static boolean shift;
    /** True while control is held; read by Screen.hasControlDown(). */
    public static boolean control;

    private Keyboard() {
    }
}
