package so.hte;

/**
 * Constants only. The private constructor keeps it from being instantiated.
 */
public final class HTEConstants
{
    public static final int JUMP_TO_CELL = 1025;

    //Operation id and name and icon constants:
    public static final int EDIT_OPERATION_ID = 1;
    public static final String EDIT_OPERATION_NAME = "Edit";
    public static final String EDIT_OPERATION_ICON = "img/Edit_Operation.gif";
    public static final String VIEW_OPERATION_NAME = "View";
    
    //Private constructor prevents instantiation.
    private HTEConstants()
    {
    }   
}
