package so.hte;

import so.kernel.core.Document;

/**
 * Действующие с текущей даты
 */
public class FromNowRestriction extends NextMileniumRestriction {

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3243351584112946325L;

	/**
	 * Takes the NextMileniumRestriction window unchanged and adds no behaviour.
	 */
	public FromNowRestriction(final Document doc)
	{
		super(doc);
	}
	
	public FromNowRestriction()
	{
		super();
	}
	
}
