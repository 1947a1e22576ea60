// Stand-in for the host mod's SecurityLevel: who may join a network.
package sonar.fluxnetworks.api.network;

public enum SecurityLevel {
    PRIVATE, PUBLIC
}
