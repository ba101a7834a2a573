/*
 * Asynchronous counterpart of the update event: a KernelEvent raised from a Document under
 * HTE_SAVE_VIEW, carrying the page in a public final field that getDataPage also returns.
 */
package so.hte.event;

import so.hte.C_HTE;
import so.hte.RestrictedDataPage;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;

/**
 * Асинхронное событие, получения страницы обновления
 *
 */
public class HTE_UpdateRestrictedDataPageEvent_Asyn extends KernelEvent {
	private static final long serialVersionUID = 84657583712540774L;
	
	public final RestrictedDataPage page;

	public HTE_UpdateRestrictedDataPageEvent_Asyn(Document source, RestrictedDataPage page) {
		super(source, C_HTE.HTE_SAVE_VIEW);
		this.page = page;
	}	
	
	public RestrictedDataPage getDataPage(){
		return page;
	}
}
