/*
 * Builds an event parameter map under keys act_module, to_page, to_module, act_item and
 * act_itemindex, leaving out each null argument so the map holds no null values.
 */
package app.dialog;

import java.util.HashMap;

public class EventParams {

    public static HashMap<String, String> buildParams(String curModule, String toPage, String toModule, String actItem, String actItemIndex) {
        HashMap<String, String> eventParam = new HashMap<>();
        if (curModule != null)
            eventParam.put("act_module", curModule);
        if (toPage != null)
            eventParam.put("to_page", toPage);
        if (toModule != null)
            eventParam.put("to_module", toModule);
        if (actItem != null)
            eventParam.put("act_item", actItem);
        if (actItemIndex != null)
            eventParam.put("act_itemindex", actItemIndex);
        return eventParam;
    }
}
