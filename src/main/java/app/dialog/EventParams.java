package app.dialog;

import java.util.HashMap;

public class EventParams {

    public static HashMap<String, String> buildParams(String curModule, String to_page, String to_module, String actItem, String actItemIndex) {
        HashMap<String, String> eventParam = new HashMap<>();
        if (curModule != null)
            eventParam.put("act_module", curModule);
        if (to_page != null)
            eventParam.put("to_page", to_page);
        if (to_module != null)
            eventParam.put("to_module", to_module);
        if (actItem != null)
            eventParam.put("act_item", actItem);
        if (actItemIndex != null)
            eventParam.put("act_itemindex", actItemIndex);
        return eventParam;
    }
}
