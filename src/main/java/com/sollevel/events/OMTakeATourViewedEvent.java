package com.sollevel.events;

/**
 * Records which Take A Tour page was viewed. The index is stored unchecked.
 */
public class OMTakeATourViewedEvent extends OMEvent{
    private final int mPageViewed;
    
    /**
     * OM Take A Tour viewed event.
     * @param pageViewed - index of the viewed page
     */
    public OMTakeATourViewedEvent(int pageViewed){
        this.mPageViewed = pageViewed;
        
    }
    
    public int getPageViewed(){
        return mPageViewed;
    }
}
