package com.ralvitia.yak.gwt.client.datasource;

import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.DSProtocol;

import java.util.List;

/**
 * This is a client only data source
 * 
 */
public abstract class LocalDataSource extends DataSource {
    public LocalDataSource() {
        // This is a Client Only DataSource
        setDataProtocol(DSProtocol.CLIENTCUSTOM);
        setClientOnly(true);
    }

    /**
     * Called on every fetch. Elements must be YakDataSourceRecord instances, because they are
     * copied into an array of that type.
     */
    protected abstract List<? extends Record> buildRecords();

    protected Object transformRequest(DSRequest dsRequest) {
        String requestId = dsRequest.getRequestId();
        // At this point we do not care what the DSRequest is asking for.
        // Just go and fetch the needed data,
        // and then call processResponse() to tell SmartGWT about the results.
        DSResponse response = new DSResponse();

        // Here we simply force the built records into the response.
        List<? extends Record> data = buildRecords();
        response.setTotalRows(data.size());
        response.setStartRow(0);
        // The whole list goes back as one page. End row is exclusive, as SmartGWT reads it, so
        // five records give end row 5.
        response.setEndRow(data.size());
        YakDataSourceRecord[] records = data
                .toArray(new YakDataSourceRecord[data.size()]);
        response.setData(records);

        processResponse(requestId, response);
        return null;
    }
}
