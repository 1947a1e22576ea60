// Stand-in for Mekanism's Action: whether an energy operation is only simulated or carried out.
package mekanism.api;

public enum Action {
    SIMULATE, EXECUTE;
}
