/*
 * A BasicThread subclass that hands its handler to the parent; its analyzeJson ignores the
 * response and returns 0.
 */
package com.fenvalix.lib.manager.location.run;

import com.fenvalix.lib.base.BasicHandler;
import com.fenvalix.lib.base.BasicThread;

public class LocationThread extends BasicThread {

    public LocationThread(BasicHandler baseHandler ){
        super(  baseHandler);
    }

    @Override
    public Integer analyzeJson(String res) {
        return 0;
    }

}
