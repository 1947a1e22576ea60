// Stand-in for the game's BooleanProperty: a true/false block state property (default false).
package net.minecraft.world.level.block.state.properties;

public final class BooleanProperty extends Property<Boolean> {

    private BooleanProperty(String name) {
        super(name, false);
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }
}
