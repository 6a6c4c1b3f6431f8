/*
 * Checks CSVConverter against two log files in a temporary folder, with the logs folder and both
 * output paths passed as system properties because main is called with null arguments. Each log
 * has key lines, a blank line, then a CSV table. The test expects one device row per log and one
 * data row per table line, with data from both logs merged into data.csv.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVConverterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void convertsEachLogIntoADeviceRowAndItsDataRows() throws Exception {
		File logs = folder.newFolder();
		// Log a's device row keeps 42 from "Serial? 42" and also keeps "plain", a line with no
		// separator.
		Files.write(new File(logs, "a").toPath(), Arrays.asList("Unit: C", "Serial? 42", "plain", "", "ts,unit,value", "10:00,C,21.5", "10:05,C,22.0"));
		Files.write(new File(logs, "b").toPath(), Arrays.asList("Unit: F", "", "ts,unit,value", "10:00,F,70.1"));
		System.setProperty("logs", logs.getPath());
		System.setProperty("devices", folder.getRoot() + "/devices.csv");
		System.setProperty("data", folder.getRoot() + "/data.csv");
		CSVConverter.main(null);

		String device = "ID,2894e800-2d92-11e4-8c21-0800200c9a66,en,COMPLETE,TS,uri_user,";
		String data = "ID,73b58020-2d91-11e4-8c21-0800200c9a66,en,COMPLETE,TS,uri_user,";
		List<String> devices = rows("devices.csv");
		// The three lines are two device rows and presumably the header. After sorting, "ID" rows
		// come before a header that starts with "_", because uppercase letters sort before
		// underscore.
		assertEquals(3, devices.size());
		assertEquals(Arrays.asList(device + "a,C,42,plain,,,", device + "b,F,,,"), devices.subList(0, 2));
		// The sorted data rows mix both files by timestamp text, so the 10:00 rows of a and b come
		// before a's 10:05 row.
		assertEquals(Arrays.asList(data + "10:00,C,21.5,a,,,", data + "10:00,F,70.1,b,,,", data + "10:05,C,22.0,a,,,",
				"_id,_form_id,_locale,_savepoint_type,_savepoint_timestamp,_savepoint_creator,ts,unit,value,filename,_row_etag,_filter_type,_filter_value"), rows("data.csv"));
	}

	// Row ids and savepoint timestamps (milliseconds, then six zeros) become ID and TS, in sorted order.
	private List<String> rows(String name) throws Exception {
		List<String> rows = Files.readAllLines(new File(folder.getRoot(), name).toPath());
		rows.replaceAll(line -> line.replaceFirst("^[0-9a-f-]{36}(,[^,]*,en,COMPLETE,)[\\d:T-]{19}\\.\\d{3}000000,", "ID$1TS,"));
		Collections.sort(rows);
		return rows;
	}
}
