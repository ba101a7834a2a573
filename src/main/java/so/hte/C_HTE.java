package so.hte;

/**
 * The constants for HTE extension.
  */
public final class C_HTE {
    /**
     * Constants holder; it has no instances.
     */
    private C_HTE() {
        // to be none
    }

    /**
     * The event type for Cell Verifiers.
     */
    public static final int HTE_CELL_VERIFY             = 1175;
   
    /**
     * Event type for row verifiers.
     */
    public static final int HTE_ROW_VERIFY              = 1177;
    
    public static final int HTE_LOAD_VIEW               = 1280;
    public static final int HTE_SAVE_VIEW               = 1281;
}
