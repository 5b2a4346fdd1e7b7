/*
 * Lets a component be handed a Handler to send its messages to.
 */
package com.obdalix.OveRoad.Free;

import android.os.Handler;

public interface SyncHandler {
    abstract void updateHandler(Handler mHandler);
}
