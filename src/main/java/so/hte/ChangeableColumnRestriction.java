package so.hte;

import so.i18n.IntlObj;

/**
 * Base for column restrictions whose parameters are given from outside.
 * Matching is first delegated to the additional predefined restriction.
 */
public abstract class ChangeableColumnRestriction extends ColumnRestriction {
    private static final long serialVersionUID = -7583376585111541325L;

    /**
     * Null until setAdditionalRestriction is called; matching needs it set.
     */
    private PredefinedColumnRestriction predefined = null;

    public ChangeableColumnRestriction(String name) {
        // A plain string name is wrapped as an "hte" message.
        setHumanName(new IntlObj("hte", name));
    }

    public ChangeableColumnRestriction(IntlObj name) {
        setHumanName(name);
    }


    @Override
    public boolean matches(Object obj) {
        // Every changeable restriction calls this first, so a value must pass the predefined
        // restriction before its own test.
        return predefined.matches(obj);
    }

    /**
     * @param predefined the restriction that must also match
     */
    public void setAdditionalRestriction(PredefinedColumnRestriction predefined) {
        this.predefined = predefined;
    }

    @Override
    public final int getInternalParameterNumber() {
        return 0;
    }

    @Override
    public final Object getInternalParameter(int i) {
        // There are no internal parameters, so every index throws.
        throw new ArrayIndexOutOfBoundsException("This criteria has zero internal parameters");
    }
}
