/*
 * Produces a signed-off record's reports on disk and records them on the record. It looks up the
 * job's output folder name in the database and resolves the common-storage folder from it. It then
 * writes the interval table and a PNG picture from the record's result rows, and finally stores
 * the folder and report codes in the record's properties and saves them. If no folder path
 * resolves, nothing is written.
 */
package com.telvizo.cgh.util;

import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.Records;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The reports of a record that is signed off, which the partners and Zip Files send: in the job's
 * signed-off folder (CGHUtil.getCommonStorageReportPath), the interval based report
 * "IntervalBasedReport_Signed Off.xls" (a tab-separated table of the record's aberrations) and the
 * folder "Signed Off Images" with a picture of them along the genome. The record's properties then
 * name the folder (REPORT_PATH) and the reports made (GeneratedReports: I interval based, C images).
 */
public class SignedOffReports {

	/**
	 * Sets the column order of the picture, 1 to 22 and then X and Y; a chromosome name not in
	 * this list gets no bar.
	 */
	private static final List<String> CHROMOSOMES = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
			"11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "X", "Y");

	/** Writes the record's signed-off reports and stores their folder in its properties; the folder. */
	public static String write(Record record) throws IOException {
		String jobFolder = NewDatabaseConnectionManager.queryForObject(
				"select properties ->> 'JOB_OUTPUT_FOLDER_NAME' from cyto_workflow_job where workflowid = ?",
				new Object[] { record.getWorkflowJobId() }, String.class, null);
		// Without a job folder name, the record's name is used to name the folder instead.
		String path = CGHUtil.getCommonStorageReportPath(jobFolder != null ? jobFolder : record.getName(),
				record.getWorkflowJobId());
		if (path == null) {
			throw new IOException("No common storage to keep the signed-off reports in");
		}
		File folder = new File(path);
		File images = new File(folder, "Signed Off Images");
		// An existing folder is reused, so files already there under the same names are
		// overwritten.
		if (!images.isDirectory() && !images.mkdirs()) {
			throw new IOException("Cannot make the folder " + images);
		}
		// Rows come in id order, and that order is kept both in the table and in the order the
		// bars are drawn.
		List<Map<String, Object>> intervals = NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
				"select chrname, start, stop, aberration_type, probes, amplitude from cyto_record_results"
						+ " where recordid = ? order by id", record.getRecordId());
		try (PrintWriter out = new PrintWriter(new File(folder, "IntervalBasedReport_Signed Off.xls"),
				StandardCharsets.UTF_8)) {
			out.println("Record\t" + record.getName());
			out.println("Chromosome\tStart\tStop\tType\tProbes\tAmplitude");
			for (Map<String, Object> interval : intervals) {
				out.println("chr" + interval.get("chrname") + "\t" + interval.get("start") + "\t" + interval.get("stop")
						+ "\t" + interval.get("aberration_type") + "\t" + interval.get("probes") + "\t"
						+ interval.get("amplitude"));
			}
		}
		ImageIO.write(picture(intervals), "png", new File(images, "Aberrations.png"));
		// The properties map is changed in place before Records.saveProperties, so the in-memory
		// record carries the same values as the ones passed on to be saved.
		Map<String, Object> properties = record.getProperties();
		properties.put("REPORT_PATH", folder.getPath() + File.separator);
		properties.put("GeneratedReports", "IC");
		properties.put("Nr_Of_Regions", String.valueOf(intervals.size()));
		new Records().saveProperties(record);
		return folder.getPath() + File.separator;
	}

	/** The chromosomes side by side, each aberration a bar over its chromosome: blue gains, red losses. */
	private static BufferedImage picture(List<Map<String, Object>> intervals) {
		// The picture has 24 columns of 30 pixels, 720 by 200 in all. Each chromosome is a grey
		// bar at x = column*30+10, 10 wide, from y 40 to 180, with its label at y 195.
		int width = 24 * 30;
		BufferedImage image = new BufferedImage(width, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, 200);
		for (int i = 0; i < CHROMOSOMES.size(); i++) {
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(i * 30 + 10, 40, 10, 140);
			g.setColor(Color.BLACK);
			g.drawString(CHROMOSOMES.get(i), i * 30 + 10, 195);
		}
		for (Map<String, Object> interval : intervals) {
			// The "chr" prefix is stripped, so both chrX and X find column 22. An X gain is drawn
			// at 22*30+22 = 682 and a loss at 662, either side of the grey bar at 670 to 680.
			int column = CHROMOSOMES.indexOf(String.valueOf(interval.get("chrname")).replace("chr", ""));
			if (column >= 0) {
				// Any type containing "gain" in any letter case counts as a gain; every other type
				// is drawn red.
				boolean gain = String.valueOf(interval.get("aberration_type")).toLowerCase().contains("gain");
				g.setColor(gain ? Color.BLUE : Color.RED);
				g.fillRect(column * 30 + (gain ? 22 : 2), 40, 6, 140);
			}
		}
		g.dispose();
		return image;
	}
}
