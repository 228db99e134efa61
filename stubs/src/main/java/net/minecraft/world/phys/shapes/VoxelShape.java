// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

/** One box in block units (0..1). */
public class VoxelShape {
    private final double[] min, max;

    public VoxelShape(double x1, double y1, double z1, double x2, double y2, double z2) {
        min = new double[]{x1, y1, z1};
        max = new double[]{x2, y2, z2};
    }

    public double min(Direction.Axis axis) { return min[axis.ordinal()]; }
    public double max(Direction.Axis axis) { return max[axis.ordinal()]; }
}
