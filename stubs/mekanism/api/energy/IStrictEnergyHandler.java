// Stand-in for Mekanism's IStrictEnergyHandler: a block's Mekanism energy side.
package mekanism.api.energy;

import mekanism.api.Action;
import mekanism.api.math.FloatingLong;

public interface IStrictEnergyHandler {

    /** Returns the part of amount that was NOT accepted. */
    FloatingLong insertEnergy(FloatingLong amount, Action action);

    /** Returns the amount taken out. */
    FloatingLong extractEnergy(FloatingLong amount, Action action);
}
