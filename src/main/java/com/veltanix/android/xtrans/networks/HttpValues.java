package com.veltanix.android.xtrans.networks;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one request parameter; a null or empty value counts as none.
 */
public class HttpValues {

    private List<String> mValues = new ArrayList<String>();

    public HttpValues(String value) {
        if (value != null && value.length() > 0) {
            mValues.add(value);
        }
    }

    public boolean isEmpty() {
        return mValues.isEmpty();
    }

    public List<String> getAll() {
        return mValues;
    }
}
