// Stand-in for the game's Direction: the six sides in 3D-data-value order.
package net.minecraft.core;

/**
 * Six sides with unit steps; the ordinal serves as the data value, and ordinal XOR 1 gives the
 * opposite side.
 */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    final int stepX;
    final int stepY;
    final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** get3DDataValue */
    public int m_122411_() {
        return ordinal();
    }

    public int get3DDataValue() {
        return m_122411_();
    }

    /** from3DDataValue */
    public static Direction m_122376_(int value) {
        return values()[Math.abs(value % 6)];
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }
}
