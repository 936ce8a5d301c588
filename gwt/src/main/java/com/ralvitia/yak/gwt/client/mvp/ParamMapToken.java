/*
 * Parses and builds history tokens of the form key=value joined by '&'. Entries are held in a
 * TreeMap, so toString emits keys in sorted order. addParam stores values URL-encoded and
 * getParamAsString decodes them; parsed tokens are stored exactly as given.
 */
package com.ralvitia.yak.gwt.client.mvp;

import com.ralvitia.yak.gwt.client.util.StringUtils;
import com.google.gwt.http.client.URL;

import java.util.Map;
import java.util.TreeMap;

public class ParamMapToken {
    private Map<String, String> map = new TreeMap<String, String>();

    public ParamMapToken(String token) {
        // A blank token leaves the map empty.
        if (StringUtils.isBlank(token))
            return;
        String[] params = token.split("&");
        for (String param : params) {
            // Pieces without '=' are dropped. The split is at the first '=', so "a=b=c" gives key
            // a and value "b=c". A repeated key keeps its last value.
            int n = param.indexOf('=');
            if (n != -1)
                map.put(param.substring(0, n), param.substring(n + 1));
        }
    }

    public ParamMapToken() {
    }

    public String getParam(String name) {
        return getParamAsString(name);
    }

    public String getParamAsString(String name) {
        assert name != null : "param name can't be null";
        String val = map.get(name);
        // A missing parameter reads as "" rather than null.
        if (val == null)
            return "";
        return URL.decode(val);
    }

    public Integer getParamAsInteger(String name) {
        assert name != null : "param name can't be null";
        // The raw value is parsed without decoding; blank or non-numeric values give null, while
        // "page=3" gives 3.
        String val = map.get(name);
        if (StringUtils.isBlank(val))
            return null;
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    @Override
    public String toString() {
        if (map == null)
            return "";
        StringBuilder token = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value == null)
                value = "";
            // Parameters b=2 and a=1 serialize as "a=1&b=2".
            if (token.length() > 0)
                token.append('&');
            token.append(key);
            token.append('=');
            token.append(value);
        }
        return token.toString();
    }

    public ParamMapToken addParam(String name, Object value) {
        assert value != null;
        map.put(name, URL.encode(value.toString()));
        return this;
    }
}
