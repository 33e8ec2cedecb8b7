/*
 * Holds one static flag shared by all callers, written with setFirstPersonPass and read back with
 * isFirstPersonPass.
 */
package net.pritafen.animator;

public class SAECameraHandler {

    private static boolean firstPersonPass = false;

    public static boolean isFirstPersonPass() {
        return firstPersonPass;
    }

    public static void setFirstPersonPass(boolean pass) {
        firstPersonPass = pass;
    }

}
