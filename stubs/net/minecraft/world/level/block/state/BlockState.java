// Stand-in for the game's BlockState: a block whose properties read as their defaults.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** is(block) */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** getValue */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        return property.getDefaultValue();
    }

    @Override
    public String toString() {
        return "BlockState of " + block;
    }
}
