/*
 * Event carrying speed-test server URLs; the getter returns the very list passed in, so changes to
 * it are seen on both sides.
 */
package com.sollevel.events;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class OMSpeedTestServersEvent extends OMEvent{
    
    private final List<URL> mUrlList;
    
    public OMSpeedTestServersEvent(ArrayList<URL> urlList){
        mUrlList = urlList;
    }
    
    
    public List<URL> getUrlList(){
        return mUrlList;
    }

}
