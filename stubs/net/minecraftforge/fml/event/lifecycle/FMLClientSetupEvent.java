// Stand-in for the loader's FMLClientSetupEvent: client-only setup (screens).
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
