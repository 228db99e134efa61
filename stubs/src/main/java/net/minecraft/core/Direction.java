// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.core;

public enum Direction {
    DOWN(Axis.Y), UP(Axis.Y), NORTH(Axis.Z), SOUTH(Axis.Z), WEST(Axis.X), EAST(Axis.X);

    private final Axis axis;

    Direction(Axis axis) { this.axis = axis; }

    public Axis m_122434_() { return axis; }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    /** Clockwise seen from above: north, east, south, west. */
    public Direction clockWise() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> this;
        };
    }

    /** The horizontal direction a yaw looks at: 0 south, 90 west, 180 north, 270 east. */
    public static Direction fromYRot(double yRot) {
        Direction[] byQuarter = {SOUTH, WEST, NORTH, EAST};
        return byQuarter[Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)];
    }

    public enum Axis { X, Y, Z }
}
