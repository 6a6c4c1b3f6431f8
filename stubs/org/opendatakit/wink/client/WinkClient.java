// Stand-in for the sync server's client library, which no registry serves: the two calls that
// CSVUploader makes, each sending the lines of a CSV file as JSON over plain HTTP.
package org.opendatakit.wink.client;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

public class WinkClient {

	public JSONObject createTableWithCSV(String uri, String appId, String tableId, String schemaETag, String csvFilePath) throws Exception {
		return send(uri + "/" + appId + "/tables/" + tableId, readCSV(csvFilePath));
	}

	public void createRowsUsingCSVBulkUpload(String uri, String appId, String tableId, String schemaETag, String csvFilePath, int batchSize) throws Exception {
		JSONArray rows = readCSV(csvFilePath);
		for (int start = 0; start < rows.size(); start += batchSize) {
			send(uri + "/" + appId + "/tables/" + tableId + "/ref/" + schemaETag + "/rows", new JSONArray(rows.subList(start, Math.min(start + batchSize, rows.size()))));
		}
	}

	// Each line after the header becomes an object keyed by the header's column names.
	private JSONArray readCSV(String csvFilePath) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(csvFilePath));
		String[] header = reader.readLine().split(",");
		JSONArray objects = new JSONArray();
		String line = null;
		while ((line = reader.readLine()) != null) {
			String[] values = line.split(",", -1);
			JSONObject object = new JSONObject();
			for (int i = 0; i < header.length && i < values.length; i++) {
				object.put(header[i], values[i]);
			}
			objects.add(object);
		}
		reader.close();
		return objects;
	}

	private JSONObject send(String url, JSONArray body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
		if (connection.getResponseCode() >= 400) {
			throw new IOException(url + " answered " + connection.getResponseCode());
		}
		return new JSONObject(connection.getInputStream());
	}
}
