// Stand-in for Minecraft's PoseStack: a stack of translation+scale poses whose current total can be read.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** One pose: translation and scale, applied as x' = t + s * x. */
    private static final class Pose {
        double tx, ty, tz;
        double sx = 1, sy = 1, sz = 1;

        Pose copy() {
            Pose p = new Pose();
            p.tx = tx; p.ty = ty; p.tz = tz;
            p.sx = sx; p.sy = sy; p.sz = sz;
            return p;
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose());
    }

    public void pushPose() {
        stack.push(stack.peek().copy());
    }

    public void popPose() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("popPose without a matching pushPose");
        }
        stack.pop();
    }

    /** True when only the base pose is left (every push was popped). */
    public boolean clear() {
        return stack.size() == 1;
    }

    public void translate(double x, double y, double z) {
        Pose p = stack.peek();
        p.tx += p.sx * x;
        p.ty += p.sy * y;
        p.tz += p.sz * z;
    }

    public void translate(float x, float y, float z) {
        translate((double) x, (double) y, (double) z);
    }

    public void scale(float x, float y, float z) {
        Pose p = stack.peek();
        p.sx *= x;
        p.sy *= y;
        p.sz *= z;
    }

    /** Current total translation on x (stand-in reader). */
    public double getTranslationX() {
        return stack.peek().tx;
    }

    public double getTranslationY() {
        return stack.peek().ty;
    }

    public double getTranslationZ() {
        return stack.peek().tz;
    }

    /** Maps a point through the current pose (stand-in reader). */
    public double transformX(double x) {
        Pose p = stack.peek();
        return p.tx + p.sx * x;
    }

    public double transformY(double y) {
        Pose p = stack.peek();
        return p.ty + p.sy * y;
    }
}
