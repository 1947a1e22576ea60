// Stand-in for the host mod's EnumNavigationTab: the tabs of the device screen.
package sonar.fluxnetworks.client.gui;

public enum EnumNavigationTab {
    TAB_HOME, TAB_SELECTION
}
