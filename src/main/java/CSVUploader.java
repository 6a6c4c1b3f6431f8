/*
 * Creates a data table on a server from a definition CSV, then bulk-uploads rows from a second CSV
 * into it. The upload needs the schemaETag returned by table creation, so the two calls must run
 * in this order.
 */
import org.apache.wink.json4j.JSONObject;
import org.opendatakit.wink.client.WinkClient;

public class CSVUploader {

	public static void main(String[] args) throws Exception {
		String uri = System.getProperty("uri", "http://203.0.113.10");
		String appId = "odktables/YOUR_APP_ID";
		String devicesTableId = "devices1";
		String dataTableId = "data10";
		String dataTableSchemaETag = null;
		
		WinkClient client = new WinkClient();
		
		/*
		 * CREATE DATA TABLE AND UPLOAD CSV
		 */
		JSONObject result = client.createTableWithCSV(uri, appId, dataTableId, null, System.getProperty("definition", "/Users/user/Desktop/cookstoves/data_definition.csv"));
		dataTableSchemaETag = result.getString("schemaETag");
		client.createRowsUsingCSVBulkUpload(uri, appId, dataTableId, dataTableSchemaETag, System.getProperty("data", "/Users/user/Desktop/cookstoves/data_10.csv"), 1000);
	}
}
