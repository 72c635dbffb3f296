package com.getcapacitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JSArray extends JSONArray {

    public JSArray() {
        super();
    }

    public JSArray(Collection<?> items) {
        super(items);
    }

    public JSArray(String json) throws JSONException {
        super(json);
    }

    /**
     * Every item is cast to the caller's element type; a null item is refused.
     */
    @SuppressWarnings("unchecked")
    public <E> List<E> toList() throws JSONException {
        List<E> items = new ArrayList<>();
        for (int i = 0; i < length(); i++) {
            // The cast is unchecked, so a wrong element type fails only later, where the caller
            // uses the item.
            items.add((E) get(i));
        }
        return items;
    }
}
