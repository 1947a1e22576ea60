// Stand-in for the host mod's IFluxPoint: marker for devices that hand energy out of a network.
package sonar.fluxnetworks.api.device;

public interface IFluxPoint {
}
