/*
 * Reads the record's qcmetrics column as JSON text, parses it into a map with Jackson, and writes
 * one line per metric below a header. Nested maps are flattened one level. An absent folder key or
 * an absent metrics value returns false before any file is created.
 */
package com.telvizo.cgh.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Writes the QC metrics of a record (cyto_record_subresults.qcmetrics) for the GGx zip export:
 * QC_Metrics_&lt;barcode&gt;.txt in the folder of workspace key 3106, one "name TAB value" line a
 * metric. Values that are maps (the ploidy scores) give one line a score, named "map.score".
 */
public class WSaveQCMetricsForGGX {

	private static final Logger objLogger = Logger.getLogger(WSaveQCMetricsForGGX.class.getName());

	/** Workspace key of the folder to write to. */
	public static final int OUTPUT_FOLDER = 3106;

	/**
	 * Writes the record's QC metrics file.
	 * @return true when the file was written; false when the record has no QC metrics
	 */
	public boolean doJob(Record record, String barcode) throws IOException {
		String folder = (String) WorkSpace.getInstance().get(OUTPUT_FOLDER);
		// Nothing is written or created when the key is unset.
		if (folder == null) {
			objLogger.error("No folder given for the QC metrics of record " + record.getRecordId());
			return false;
		}
		List<String> found = NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
				"select qcmetrics::text from cyto_record_subresults where recordid = ?", String.class,
				record.getRecordId());
		// Only the first matching row is used; having no row and a NULL column both mean "no
		// metrics".
		if (found.isEmpty() || found.get(0) == null) {
			return false;
		}
		// Jackson's default map keeps the keys in the order of the JSON text, so lines follow that
		// order.
		Map<String, Object> metrics = new ObjectMapper().readValue(found.get(0),
				new TypeReference<Map<String, Object>>() {
				});
		new File(folder).mkdirs();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(new File(folder, "QC_Metrics_" + barcode + ".txt")), StandardCharsets.UTF_8));
		try {
			writer.write("Metric\tValue");
			writer.newLine();
			for (Map.Entry<String, Object> metric : metrics.entrySet()) {
				// Example: {"aohpercentageMap":{"AOH":5.0}} gives the line
				// "aohpercentageMap.AOH\t5.0". Maps deeper than one level and lists are written
				// through their toString.
				if (metric.getValue() instanceof Map) {
					for (Map.Entry<?, ?> part : ((Map<?, ?>) metric.getValue()).entrySet()) {
						writer.write(metric.getKey() + "." + part.getKey() + "\t" + part.getValue());
						writer.newLine();
					}
				} else {
					writer.write(metric.getKey() + "\t" + metric.getValue());
					writer.newLine();
				}
			}
		} finally {
			writer.close();
		}
		return true;
	}
}
