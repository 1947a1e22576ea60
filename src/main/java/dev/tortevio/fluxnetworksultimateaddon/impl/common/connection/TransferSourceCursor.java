/*
 * Walks transfer sources in list order, lazily skipping any that are in an unavailable set held by
 * reference, so marks made here are seen by the caller too.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.connection;

import java.util.List;
import java.util.Set;

import sonar.fluxnetworks.common.connection.TransferHandler;

public final class TransferSourceCursor {
    private final List<? extends TransferHandler> sources;
    private final Set<TransferHandler> unavailable;
    private int index;

    public TransferSourceCursor(List<? extends TransferHandler> sources, Set<TransferHandler> unavailable) {
        this.sources = sources;
        this.unavailable = unavailable;
    }

    public TransferHandler current() {
        // skip sources already marked unavailable
        while (index < sources.size() && unavailable.contains(sources.get(index))) {
            ++index;
        }
        // Returns null once the list is exhausted; with sources A, B and C and B unavailable, it
        // yields A, and then C after one advance.
        return index < sources.size() ? sources.get(index) : null;
    }

    public void advance() {
        ++index;
    }

    public void markUnavailable() {
        TransferHandler source = current();
        if (source != null) {
            unavailable.add(source);
        }
        // Advances even when current is null, moving past the end, where current keeps returning
        // null.
        advance();
    }
}
