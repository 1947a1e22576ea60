// Stand-in for the loader's CapabilityToken: a subclass carries the capability type as its type
// argument.
package net.minecraftforge.common.capabilities;

public abstract class CapabilityToken<T> {
}
