// Stand-in for the game's BlockEntity (with the loader's capability hooks): data and behaviour at a
// position of a level, saved to and loaded from a tag.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class BlockEntity {
    /** level (kept equal to the readable field by setLevel) */
    protected Level f_58857_;
    protected Level level;
    /** worldPosition */
    protected final BlockPos f_58858_;
    protected final BlockPos worldPosition;
    private final BlockEntityType<?> type;
    private BlockState blockState;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.worldPosition = this.f_58858_;
        this.blockState = state;
    }

    public void setLevel(Level level) {
        this.f_58857_ = level;
        this.level = level;
    }

    /** getLevel */
    @Nullable
    public Level m_58904_() {
        return f_58857_;
    }

    /** getBlockPos */
    public BlockPos m_58899_() {
        return f_58858_;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** Stub helper: the level changed the state of this block without replacing the block. */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    /** isRemoved */
    public boolean m_58901_() {
        return removed;
    }

    public boolean isRemoved() {
        return m_58901_();
    }

    /** setRemoved */
    public void m_7651_() {
        removed = true;
        invalidateCaps();
    }

    /** Marks the chunk as changed; saving here always writes every block entity. */
    public void setChanged() {
    }

    protected void saveAdditional(CompoundTag tag) {
    }

    public void load(CompoundTag tag) {
    }

    public final CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        return tag;
    }

    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        return LazyOptional.empty();
    }

    public void invalidateCaps() {
    }

    public void onChunkUnloaded() {
    }
}
