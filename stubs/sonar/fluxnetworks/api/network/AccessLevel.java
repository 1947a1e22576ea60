// Stand-in for the host mod's AccessLevel: what a player may do on a network.
package sonar.fluxnetworks.api.network;

public enum AccessLevel {
    OWNER, USER, BLOCKED
}
