/*
 * Asynchronous counterpart of the load event: a KernelEvent raised from a Document under
 * HTE_LOAD_VIEW, holding the restriction directly in a final field instead of a DataSet wrapper.
 */
package so.hte.event;

import so.hte.AbstractRestriction;
import so.hte.C_HTE;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;

/**
 * Асинхронное событие загрузки страницы данных по ограничению
 *
 */
public class HTE_LoadRestrictedDataPageEvent_Asyn extends KernelEvent{
	private static final long serialVersionUID = -6389857689107899089L;
	
	public final AbstractRestriction restriction;
	
	public HTE_LoadRestrictedDataPageEvent_Asyn(Document source, AbstractRestriction restriction) {
		super(source, C_HTE.HTE_LOAD_VIEW);
		this.restriction = restriction;		
	}
	
	public AbstractRestriction getRestriction(){
		return restriction;
	}
}
