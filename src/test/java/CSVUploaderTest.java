/*
 * Starts the in-memory SyncServer on a free local port and writes a column definition CSV and a
 * two-row data CSV. CSVUploader then runs, reading the server address and both file paths from
 * system properties. The test checks that the server stored both rows, keyed by _id, under table
 * "data10".
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.apache.wink.json4j.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVUploaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createsTheDataTableAndUploadsEveryRow() throws Exception {
		// Port 0 makes the system pick a free port, and the socket is closed so SyncServer can
		// bind that port.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("port", "" + socket.getLocalPort());
		System.setProperty("uri", "http://127.0.0.1:" + socket.getLocalPort());
		socket.close();
		SyncServer.main(null);
		File definition = folder.newFile();
		Files.write(definition.toPath(), Arrays.asList("_element_key,_element_type", "ts,string", "unit,string", "value,number", "filename,string"));
		File data = folder.newFile();
		Files.write(data.toPath(), Arrays.asList("_id,_form_id,_locale,_savepoint_type,_savepoint_timestamp,_savepoint_creator,ts,unit,value,filename,_row_etag,_filter_type,_filter_value",
				"r1,f,en,COMPLETE,t,uri_user,10:00,C,21.5,a,,,", "r2,f,en,COMPLETE,t,uri_user,10:05,C,22.0,a,,,"));
		System.setProperty("definition", definition.getPath());
		System.setProperty("data", data.getPath());
		CSVUploader.main(null);

		// "data10" is the table id CSVUploader is expected to use; it comes from neither file
		// name.
		Map<String, JSONObject> rows = SyncServer.tables.get("data10");
		assertEquals(2, rows.size());
		// The value stays the text "21.5" because the stub client copies CSV cells as strings.
		assertEquals("21.5", rows.get("r1").getString("value"));
		assertEquals("a", rows.get("r2").getString("filename"));
	}
}
