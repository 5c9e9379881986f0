/*
 * Event carrying a cell-info map; the constructor keeps the caller's map itself, not a copy.
 */
package com.pelmelix.sdk.events;

import java.util.HashMap;

public class MultipleRegisteredCellInfoEvent {

    public HashMap<String, Object> map;

    public MultipleRegisteredCellInfoEvent(HashMap<String, Object> mapCell) {
        map = mapCell;
    }

}
