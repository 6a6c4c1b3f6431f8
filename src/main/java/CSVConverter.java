/*
 * Converts a directory of temperature log files into two CSV files for table import: one row per
 * log in a devices file and one row per reading in a data file. Both outputs prefix each row with
 * six metadata columns and end it with three empty ones. File paths come from system properties,
 * with fixed fallbacks.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class CSVConverter {
	
	public static void main(String[] args) throws IOException {
		// Each written row fills these six metadata columns in this order, and its ",,," suffix
		// leaves the three trailing columns empty.
		String preColumns = "_id,_form_id,_locale,_savepoint_type,_savepoint_timestamp,_savepoint_creator,";
		String postColumns = ",_row_etag,_filter_type,_filter_value";
		String devicesColumns = "filename,attribute1,attribute2,attribute3,attribute4,attribute5,attribute6,attribute7,attribute8,attribute9,attribute10,attribute11,attribute12,attribute13,attribute14,attribute15,attribute16,attribute17,attribute18";
		String dataColumns = "ts,unit,value,filename";
		
		//DEVICES TABLE
		File devicesFile = new File(System.getProperty("devices", "/Users/user/Desktop/cookstoves/devices.csv"));
		if (!devicesFile.exists()) {
			devicesFile.createNewFile();
		}
		BufferedWriter devicesWriter = new BufferedWriter(new FileWriter(devicesFile));
		// The header is written only when the file is empty at this point, so the column line
		// comes first in the output.
		if (devicesFile.length() == 0) {
			devicesWriter.write(preColumns + devicesColumns + postColumns);
			devicesWriter.newLine();
			devicesWriter.flush();
		}
		
		//DATA TABLE
		File dataFile = new File(System.getProperty("data", "/Users/user/Desktop/cookstoves/data_209.csv"));
		if (!dataFile.exists()) {
			dataFile.createNewFile();
		}
		BufferedWriter dataWriter = new BufferedWriter(new FileWriter(dataFile));
		if (dataFile.length() == 0) {
			dataWriter.write(preColumns + dataColumns + postColumns);
			dataWriter.newLine();
			dataWriter.flush();
		}
		
		//CONVERT CSV
		File temperatureLogsDir = new File(System.getProperty("logs", "/Users/user/Google Drive/Thesis/Sample Data/Researcher/All Data/temperature logs"));
		File[] temperatureLogs = temperatureLogsDir.listFiles();
		System.out.println(temperatureLogs.length);
		int converted = 0;
		for (File logFile: temperatureLogs) {
			// At most 209 logs are converted, and because listFiles gives no set order, which
			// files are chosen depends on the file system.
			if (converted == 209) {
				break;
			}
			BufferedReader reader = new BufferedReader(new FileReader(logFile));
			String line = null;
			StringBuffer attributes = new StringBuffer();
			// Reads the log's header block up to the first blank line or end of file, and each
			// line becomes one attribute column.
			while ((line = reader.readLine()) != null && !line.isEmpty()) {
				// The value is taken after the first ':', or after the first '?' if there is no
				// colon. With neither, index stays -1 and substring(0) keeps the whole line, so
				// "Stove ID: 42" appends ",42".
				int index = line.indexOf(":");
				if (index == -1) {
					index = line.indexOf("?");
				}
				line = line.substring(index + 1);
				line = line.trim();
				attributes.append("," + line);
			}	
			String rowId = UUID.randomUUID().toString();
			String devicesTableId = "2894e800-2d92-11e4-8c21-0800200c9a66";
			// Milliseconds are padded to nine digits of nanoseconds (123 ms gives "123000000"),
			// and the space becomes 'T'.
			String deviceLine = rowId + "," + devicesTableId + "," + "en,COMPLETE," + "" + 
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'000000'").format(new Date()).replace(" ", "T") + ",uri_user" + "," + logFile.getName() + 
					attributes.toString() + ",,,";
			devicesWriter.write(deviceLine);
			devicesWriter.newLine();
			devicesWriter.flush();
			
			String dataTableId = "73b58020-2d91-11e4-8c21-0800200c9a66";
			// The reader is just past the blank line, so this discards the readings' column
			// header, and each later line is copied unchanged into the ts, unit and value fields.
			reader.readLine(); //skip header
			while ((line = reader.readLine()) != null) {
				rowId = UUID.randomUUID().toString();
				String dataLine = rowId + "," + dataTableId + "," + "en,COMPLETE," +
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'000000'").format(new Date()).replace(" ", "T") + ",uri_user" + "," + 
						line + "," + logFile.getName() + ",,,";
				dataWriter.write(dataLine);
				dataWriter.newLine();
			}
			dataWriter.flush();
			reader.close();
			converted++;
		}
		devicesWriter.close();
		dataWriter.close();
	}
}
