package so.hte;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * Restricted data page is a container for data page and restriction used to filter data within the container.
 */
public class RestrictedDataPage extends DataPage {
    private static final long serialVersionUID = -3183376584113146325L;

    /**
     * Get restriction used to filter data in the current page.
     * @return Data page restriction. 
     */
    public AbstractRestriction getRestriction() {
        return restriction;
    }
    
    /**
     * Set restriction used to filter data in the current page.
     * @param restriction   New data page restriction.
     */
    public void setRestriction( AbstractRestriction restriction ) {
        this.restriction = restriction;
    }
    
    /**
     * Returns when the page was refreshed last time.
     * @return  Date of the last refresh event or current date for newly created page.
     */
    public Date getLastRefreshTime() {
        // Set when the page is created or read from a stream; nothing in this class updates it.
        return lastRefreshTime;
    }

    /* Writes page to the supplied stream. */
    public void writeExternal ( ObjectOutput out ) throws IOException {
        // Page fields follow the superclass data; readExternal must read them in this same order.
        super.writeExternal( out );

        out.writeObject( lastRefreshTime );
        out.writeObject( restriction );
    }
    
    /* Reads page from the supplied stream. */
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
        super.readExternal( in );

        // Read order matches writeExternal: refresh time first, then restriction.
        lastRefreshTime = (Date) in.readObject();
        restriction = (AbstractRestriction)in.readObject();
    }
    
    /**
     * Checks if there is a defined restriction model.
     * @return  True if there is no restriction defined for the page.
     */
    public boolean isEmpty ()
    {
    	// Reports whether a restriction is set, not whether the page holds rows.
    	return (this.restriction == null); 
    }

    /* Page restriction. */
    private AbstractRestriction restriction;
    /* When this page was refreshed last time. */
    private Date lastRefreshTime = new Date();
}
