// Stand-in for the host mod's FluxDeviceType: the role a device plays in its network.
package sonar.fluxnetworks.api.device;

public enum FluxDeviceType {
    PLUG, POINT, STORAGE
}
