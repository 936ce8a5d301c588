package com.ralvitia.yak.gwt.client.datasource;

import com.ralvitia.yak.gwt.shared.model.HasMapping;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.DSProtocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class automatically transforms a list of objects into a client only data source
 * This datasource needs {@linkplain HasMapping} support
 *
 */
public class ListDataSource extends DataSource {
    /**
     * Starts empty, so a fetch before setData reports zero rows instead of failing.
     */
    private List<? extends HasMapping> data = new ArrayList<HasMapping>();

    public ListDataSource() {
        // This is a Client Only DataSource
        setDataProtocol(DSProtocol.CLIENTCUSTOM);
        setClientOnly(true);
    }

    protected Object transformRequest(DSRequest dsRequest) {
        String requestId = dsRequest.getRequestId();
        // At this point we do not care what the DSRequest is asking for.
        // Just go and fetch the needed data,
        // and then call processResponse() to tell SmartGWT about the results.
        DSResponse response = new DSResponse();

        // Here we simply force our data into the response.
        response.setTotalRows(data.size());
        response.setStartRow(0);
        // End row is exclusive, as SmartGWT reads it: three rows give end row 3, and an empty
        // list gives 0.
        response.setEndRow(data.size());

        int i = 0;
        YakDataSourceRecord[] records = new YakDataSourceRecord[data.size()];
        for (HasMapping row : data) {
            records[i] = new YakDataSourceRecord();
            // Each row's map becomes the record's attributes and is also kept as its value map, so
            // both views hold the same keys.
            final Map<String, Serializable> valueMap = row.convertToMap();
            for (Map.Entry<String, Serializable> entry : valueMap.entrySet()) {
                records[i].setAttribute(entry.getKey(), entry.getValue());
            }
            records[i].setValueMap(valueMap);
            i++;
            response.setData(records);
        }
        processResponse(requestId, response);
        // The response has already been handed to SmartGWT through processResponse, synchronously,
        // before this returns.
        return null;
    }

    public List<? extends HasMapping> getData() {
        return data;
    }

    public void setData(List<? extends HasMapping> data) {
        this.data = data;
    }
}
