/*
 * Item form of the test engine block, whose stacks carry an "authorized" boolean in their tag.
 * createAuthorizedStack builds a stack with the flag set, and isAuthorized reads it back. The
 * tooltip shows that state as a green or red translated line, followed by a gray usage line.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.item;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import sonar.fluxnetworks.register.RegistryItems;

@ParametersAreNonnullByDefault
public final class TestEngineItem extends BlockItem {

    public TestEngineItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    public static ItemStack createAuthorizedStack() {
        ItemStack stack = new ItemStack(RegistryItems.TEST_ENGINE.get());
        // The flag is written through m_41784_, while isAuthorized reads through m_41783_ and
        // checks the result for null.
        stack.m_41784_().m_128379_("authorized", true);
        return stack;
    }

    public static boolean isAuthorized(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack whose m_41783_() returns null counts as unauthorized.
        return tag != null && tag.m_128471_("authorized");
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        boolean authorized = isAuthorized(stack);
        String key = authorized ? "tooltip.fluxnetworks.test_engine.authorized"
                : "tooltip.fluxnetworks.test_engine.unauthorized";
        tooltip.add(Component.m_237115_(key)
                .m_130940_(authorized ? ChatFormatting.GREEN : ChatFormatting.RED));
        tooltip.add(Component.m_237115_("tooltip.fluxnetworks.test_engine.usage")
                .m_130940_(ChatFormatting.GRAY));
        // The lines added above come before any lines the base class adds.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
