// Stand-in for the game's VoxelShape: a block's outline as a list of boxes (minX, minY, minZ, maxX,
// maxY, maxZ in block units).
package net.minecraft.world.phys.shapes;

import java.util.List;

public final class VoxelShape {
    private final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<double[]> boxes() {
        return boxes;
    }
}
