/*
 * Resolves the design and target file from the workspace, creates the folder, and opens the file
 * as UTF-8. It then streams one query row per design probe straight into the writer, so the whole
 * result never sits in memory. The writer is closed whether or not the query succeeds.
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

import org.apache.log4j.Logger;

/**
 * Writes the log ratios of a record, probe by probe in genome order, to a tab-separated text file:
 * the probes of its design (cyto_design_probes) with the record's log ratio of each
 * (cyto_record_logratios). Columns: ProbeName, Chromosome, Start, Stop, LogRatio.
 * <p>
 * Workspace keys read: 31765 the design id (the record's design when not set), 3107 the file to
 * write, 3106 its folder (made when missing).
 */
public class WSaveDesignDataFromTables {

	private static final Logger objLogger = Logger.getLogger(WSaveDesignDataFromTables.class.getName());

	/** Workspace keys of the design id, of the file to write and of its folder. */
	public static final int DESIGN_ID = 31765;
	public static final int LOG_RATIO_FILE = 3107;
	public static final int OUTPUT_FOLDER = 3106;

	/**
	 * Writes the record's log ratio file.
	 * @param skipMissingValues true to leave out the probes without a log ratio; false to write
	 *            them with "NA"
	 * @return true when the file was written
	 */
	public boolean doJob(Record record, boolean skipMissingValues) throws IOException {
		WorkSpace workSpace = WorkSpace.getInstance();
		// A design id in the workspace takes precedence over the record's own design.
		String designId = (String) workSpace.get(DESIGN_ID);
		if (designId == null) {
			designId = record.getDesignId();
		}
		String filePath = (String) workSpace.get(LOG_RATIO_FILE);
		if (filePath == null || designId == null) {
			objLogger.error("No design or file given for the log ratios of record " + record.getRecordId());
			return false;
		}
		String folder = (String) workSpace.get(OUTPUT_FOLDER);
		if (folder != null) {
			// The result of mkdirs is not checked; if the folder cannot be made, opening the file
			// below throws.
			new File(folder).mkdirs();
		}
		// An existing file at filePath is overwritten.
		final BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8));
		try {
			writer.write("ProbeName\tChromosome\tStart\tStop\tLogRatio");
			writer.newLine();
			final boolean skip = skipMissingValues;
			// The left join keeps every probe of the design, with a null logratio when the record
			// has none. Numeric chromosome names sort by their number (2 before 10); other names
			// such as X and Y get 100 and then sort by name after the numbered ones.
			NewDatabaseConnectionManager.getJDBCTemplate().query(
					"select p.probename, p.chrname, p.start, p.stop, l.logratio from cyto_design_probes p"
							+ " left join cyto_record_logratios l on l.probename = p.probename and l.recordid = ?"
							+ " where p.designid = ? order by case when p.chrname ~ '^[0-9]+$' then p.chrname::int else 100 end,"
							+ " p.chrname, p.start, p.probename",
					rs -> {
						// getDouble returns 0 for SQL NULL, so wasNull must be checked right after
						// it to tell a real 0 from a missing value.
						double logRatio = rs.getDouble("logratio");
						boolean missing = rs.wasNull();
						if (missing && skip) {
							return;
						}
						try {
							writer.write(rs.getString("probename") + "\t" + rs.getString("chrname") + "\t"
									+ rs.getLong("start") + "\t" + rs.getLong("stop") + "\t"
									+ (missing ? "NA" : String.valueOf(logRatio)));
							writer.newLine();
						} catch (IOException e) {
							// The row callback cannot throw IOException, so a write failure leaves
							// the query as an IllegalStateException rather than the declared
							// IOException.
							throw new IllegalStateException(e);
						}
					}, record.getRecordId(), designId);
		} finally {
			// Runs even when the query fails, so the file handle is released; the file may then be
			// partly written.
			writer.close();
		}
		return true;
	}
}
