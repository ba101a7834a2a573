/*
 * Stand-in for the so.kernel host framework: not the framework itself, only what this library
 * calls of it.
 */
package so.kernel.core.events;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;

/**
 * An event that carries a data set between client and server.
 */
public class ServerEvent extends KernelEvent {
    private static final long serialVersionUID = 1L;

    private final DataSet data;

    public ServerEvent(DataSet data, int type) {
        super(null, type);
        this.data = data;
    }

    public DataSet getDataSet() {
        return data;
    }

    public DataSet getData() {
        return data;
    }
}
