// Stand-in for the host mod's FluxShapes: outlines of the connector centres and of the arm towards each side.
package sonar.fluxnetworks.common.util;

import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FluxShapes {
    public static final VoxelShape FLUX_PLUG_CENTRE_VOXEL = Shapes.box(0.125, 0.125, 0.125, 0.875, 0.875, 0.875);
    public static final VoxelShape FLUX_POINT_CENTRE_VOXEL = Shapes.box(0.1875, 0.1875, 0.1875, 0.8125, 0.8125, 0.8125);
    /** Arms towards DOWN, UP, NORTH, SOUTH, WEST, EAST. */
    public static final VoxelShape[] CONNECTORS_ROTATED_VOXELS = {
            Shapes.box(0.3125, 0, 0.3125, 0.6875, 0.125, 0.6875),
            Shapes.box(0.3125, 0.875, 0.3125, 0.6875, 1, 0.6875),
            Shapes.box(0.3125, 0.3125, 0, 0.6875, 0.6875, 0.125),
            Shapes.box(0.3125, 0.3125, 0.875, 0.6875, 0.6875, 1),
            Shapes.box(0, 0.3125, 0.3125, 0.125, 0.6875, 0.6875),
            Shapes.box(0.875, 0.3125, 0.3125, 1, 0.6875, 0.6875)};

    private FluxShapes() {
    }
}
