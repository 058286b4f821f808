// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack, written from the mod's callers.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of translations; each entry is {x, y, z}. */
public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new double[3]);
    }

    public void pushPose() {
        stack.push(stack.peek().clone());
    }

    public void popPose() {
        if (stack.size() <= 1) throw new IllegalStateException("popPose without pushPose");
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        double[] top = stack.peek();
        top[0] += x;
        top[1] += y;
        top[2] += z;
    }

    /** The current translation {x, y, z}, as a copy. */
    public double[] translation() {
        return stack.peek().clone();
    }
}
