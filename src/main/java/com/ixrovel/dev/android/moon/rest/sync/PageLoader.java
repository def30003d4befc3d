package com.ixrovel.dev.android.moon.rest.sync;

import com.ixrovel.dev.android.moon.rest.paging.Page;

/**
 * Drives page-by-page fetching; the cursor from each page is passed into the next fetch.
 */
public abstract class PageLoader<T extends Page, U>
{
	private int cursor;

	public PageLoader(int cursor) 
	{
		super();
		this.cursor = cursor;
	}
	
	// Fetches pages until one is missing or empty, the handler declines, or the last page is reached
	public void load(U query)
	{
		// Pages are numbered from 1.
		int page = 1;
		try
		{			
			do {	
				T fetched = fetchPage(page++, cursor, query);				
				if(fetched == null)
					break;
				
				// The cursor is updated before the empty check, so an empty page still advances
				// it.
				cursor = fetched.getCursor(); 
							
				if(fetched.getCount() == 0)
					break;
				
				// A false return ends loading at once without calling onError.
				if(!onPage(fetched))
					return;
				
				// Stops after the page whose number equals the page count.
				if(fetched.getPage() == fetched.getPageCount())
					break;
			} while (true);
		}
		catch(Exception e)
		{
			// Any exception from fetching or handling ends the loop and goes to onError.
			onError(e);
		}	    
	}
	
	public abstract T fetchPage(int page, int cursor, U query);	
	public abstract boolean onPage(T page);
	public abstract void onError(Exception e);
}
