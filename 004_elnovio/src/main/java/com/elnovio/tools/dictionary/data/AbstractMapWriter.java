package com.elnovio.tools.dictionary.data;

import com.elnovio.util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.ObjectUtils;

/**
 * An abstract map writer that provides functionality to write the map XML file to disk.
 */
public abstract class AbstractMapWriter {
	private final File _outputDir;

	/**
	 *
	 * @param outputDir The full path of the output directory
	 */
	public AbstractMapWriter(File outputDir) {
		_outputDir = outputDir;
	}

	protected File getOutputDir() {
		return _outputDir;
	}

	/**
	 * The split flag only applies to CSV output; XML is always written whole to outputFile.
	 */
	protected void writeMappingFile(File outputFile, boolean writeToCSV, boolean split)
			throws IOException, TransformerException {
		String mappingString = constructMapXMLString(writeToCSV);
		if (writeToCSV) {
			StringWriter stringWriter = transformMappingToCSV(mappingString);
			if (!split) {
				FileUtil.write(outputFile, stringWriter.toString());
			} else {
				splitIntoIndividualFiles(stringWriter, outputFile);
			}
		} else {
			FileUtil.write(outputFile, mappingString);
		}
	}

	/**
	 * The first CSV line is the header and is copied to the top of every per-entity file. Rows are
	 * grouped by the text before their first comma, and a new file starts each time that value
	 * changes, so each entity's rows must be contiguous. If an entity reappears later, the same
	 * file name is opened again.
	 */
	private void splitIntoIndividualFiles(StringWriter stringWriter, File outputFile)
			throws IOException {
		String prefix = getPrefix(outputFile);
		BufferedReader reader = new BufferedReader(new StringReader(stringWriter.toString()));
		String header = reader.readLine();
		String lastEntity = null;
		BufferedWriter fw = null;
		try {
			for (String line; (line = reader.readLine()) != null; ) {
				int iComma = line.indexOf(',');
				// Every data row must have a non-empty first field followed by a comma.
				assert iComma > 0 : line;
				String currentEntity = line.substring(0, iComma);
				if (!ObjectUtils.equals(lastEntity, currentEntity)) {
					if (fw == null) {
						assert lastEntity == null : line;
					} else {
						fw.close();
					}
					String currentEntityNoQuotes;
					// Surrounding quotes are dropped only when present at both ends. For example,
					// with outputFile "map.csv", the key "\"Foo\"" writes to "map.Foo.csv" in the
					// output directory.
					if (currentEntity.startsWith("\"") && currentEntity.endsWith("\"")) {
						currentEntityNoQuotes = currentEntity.substring(1, currentEntity.length() - 1);
					} else {
						currentEntityNoQuotes = currentEntity;
					}
					fw = new BufferedWriter(FileUtil.getFileWriter(new File(_outputDir, prefix + "." + currentEntityNoQuotes + ".csv")));
					fw.write(header);
					fw.newLine();
					lastEntity = currentEntity;
				}
				fw.write(line);
				fw.newLine();
			}
		} finally {
			// Earlier writers are closed when the entity changes, so only the last one is still
			// open here.
			if (fw != null) {
				fw.close();
			}
		}
	}

	/**
	 * Only the last extension is removed: "a.b.csv" gives "a.b", and a name with no dot is kept
	 * whole.
	 */
	private String getPrefix(File outputFile) {
		String outputFileName = outputFile.getName();
		int lastDot = outputFileName.lastIndexOf('.');
		String prefix = outputFileName.substring(
				0,
				(lastDot == -1 ? outputFileName.length() : lastDot));
		return prefix;
	}

	/**
	 * Override this in derived classes to return the full map XML string
	 */
	abstract protected String constructMapXMLString(boolean writeToCSV);

	/**
	 * Override this in derived classes to transform the map XML string to CSV format
	 *
	 * @param xmlMapString The map XML string to transform
	 * @return The CSV representation of the data map
	 */
	abstract protected StringWriter transformMappingToCSV(String xmlMapString)
			throws TransformerException, IOException;

}
