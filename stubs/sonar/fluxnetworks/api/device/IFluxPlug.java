// Stand-in for the host mod's IFluxPlug: marker for devices that take energy into a network.
package sonar.fluxnetworks.api.device;

public interface IFluxPlug {
}
