// Stand-in for the loader's ParallelDispatchEvent: a setup event whose queued work runs at once here.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {

    public void enqueueWork(Runnable work) {
        work.run();
    }
}
