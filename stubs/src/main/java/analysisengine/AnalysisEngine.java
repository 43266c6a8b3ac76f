/*
 * Stand-in for the analysis engine, the separate server that runs the workflow jobs the program
 * submits (cyto_workflow_job rows in state waiting); it is not part of this program and is not
 * here. This plain stand-in runs in the program (started with it, a daemon thread polling the
 * database every few seconds) and takes each waiting job the program submitted (a job of an array
 * with its output folder; other rows are left alone). It does a small analysis of the job's array:
 * it reads the FEATURES
 * block of the array's Feature Extraction text file (each probe's position, SystematicName
 * "chrN:start-stop", and LogRatio; control features, ControlType other than 0, left out), computes
 * the derivative log-ratio spread (DLRSD: the sample standard deviation of the differences of
 * successive log ratios in genome order, divided by the square root of 2) and calls intervals (3
 * or more consecutive probes on one chromosome all above +0.25: a gain, all below -0.25: a loss).
 * It writes the record (cyto_records, cyto_record_subresults with the QC metrics,
 * cyto_record_results with the intervals) and a tab-separated report of the intervals in the job's
 * sample output folder, then marks the job completed. A job whose file cannot be read ends failed.
 */
package analysisengine;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.fasterxml.jackson.databind.ObjectMapper;

public class AnalysisEngine {

	private static final Logger objLogger = Logger.getLogger(AnalysisEngine.class.getName());

	/** Seconds between two looks for waiting jobs. */
	public static final int POLL_SECONDS = 3;

	/** Job states (cyto_workflow_job.status). */
	static final int RUNNING = 0;
	static final int WAITING = 1;
	static final int COMPLETED = 3;
	static final int FAILED = 5;

	/** Record state of an analysed record (shown as Analyzed). */
	static final int RECORD_ANALYZED = 0;

	/** Microarray Status codes: failed, analysed. */
	static final String ARRAY_FAILED = "2";
	static final String ARRAY_ANALYZED = "4";

	public static final double THRESHOLD = 0.25;
	public static final int MIN_PROBES = 3;

	private static final Pattern POSITION = Pattern.compile("(?i)chr(\\w+):(\\d+)-(\\d+)");
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static Thread thread;

	/** Starts the engine once, as a daemon thread. */
	public static synchronized void start() {
		if (thread != null) {
			return;
		}
		thread = new Thread(() -> {
			while (true) {
				try {
					runWaitingJobs();
				} catch (Exception e) {
					objLogger.warn("Analysis engine: " + e);
				}
				try {
					Thread.sleep(POLL_SECONDS * 1000L);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "analysis-engine");
		thread.setDaemon(true);
		thread.start();
	}

	/** Runs each waiting job the program submitted (of an array, with an output folder), oldest first; returns how many it took. */
	public static int runWaitingJobs() {
		JdbcTemplate db = NewDatabaseConnectionManager.getJDBCTemplate();
		// the program's submissions: a job of an array with its output folder
		List<String> jobs = db.queryForList("select workflowid from cyto_workflow_job where status = ? and microarrayid is not null"
				+ " and properties ->> 'JOB_OUTPUT_DIR' is not null and coalesce(name, '') not like 'DummyWorkflowJob%'"
				+ " order by submission_time", String.class, WAITING);
		int taken = 0;
		for (String jobId : jobs) {
			// taken only if still waiting (another engine may have taken it)
			if (db.update("update cyto_workflow_job set status = ? where workflowid = ? and status = ?", RUNNING, jobId,
					WAITING) == 1) {
				taken++;
				runJob(db, jobId);
			}
		}
		return taken;
	}

	private static void runJob(JdbcTemplate db, String jobId) {
		Map<String, Object> job = db.queryForMap("select w.name, w.microarrayid, w.properties::text as properties,"
				+ " m.gdn, m.designid, m.properties ->> 'File Path' as file from cyto_workflow_job w"
				+ " left join cyto_microarray m on (m.id = w.microarrayid) where w.workflowid = ?", jobId);
		String arrayId = (String) job.get("microarrayid");
		FEData data;
		try {
			if (job.get("file") == null) {
				throw new IOException("no FE file for microarray " + arrayId);
			}
			data = readFE(new File((String) job.get("file")));
		} catch (IOException e) {
			objLogger.error("Job " + jobId + " failed: " + e.getMessage());
			finish(db, jobId, arrayId, FAILED, ARRAY_FAILED, null);
			return;
		}
		try {
			double dlrsd = dlrsd(data.probes);
			List<Interval> intervals = callIntervals(data.probes);
			String gdn = (String) job.get("gdn");
			Map<?, ?> jobProperties = MAPPER.readValue((String) job.get("properties"), Map.class);
			File folder = sampleFolder(jobProperties, gdn);
			String method = db.queryForObject("select coalesce(other_settings ->> 'ANALYSIS_METHOD_NAME', '') from"
					+ " cyto_workflow_job where workflowid = ?", String.class, jobId);
			File report = new File(folder, gdn + "_" + method.replaceAll("[^A-Za-z0-9]+", "_") + "_Intervals.txt");
			writeReport(report, intervals);
			String recordId = "Record" + UUID.randomUUID().toString().replace("-", "");
			new TransactionTemplate(new DataSourceTransactionManager(db.getDataSource())).executeWithoutResult(s -> {
				saveRecord(db, recordId, jobId, arrayId, (String) job.get("designid"), gdn, dlrsd, data, intervals, folder,
						report);
				finish(db, jobId, arrayId, COMPLETED, ARRAY_ANALYZED, dlrsd);
			});
			objLogger.info("Job " + jobId + " analysed: record " + recordId + ", " + intervals.size() + " intervals");
		} catch (Exception e) {
			objLogger.error("Job " + jobId + " failed", e);
			finish(db, jobId, arrayId, FAILED, ARRAY_FAILED, null);
		}
	}

	/** The job's sample output folder: &lt;JOB_OUTPUT_DIR&gt;/&lt;JOB_OUTPUT_FOLDER_NAME&gt;/Samples/&lt;SAMPLE_OUTPUT_DIR&gt;. */
	private static File sampleFolder(Map<?, ?> props, String gdn) {
		Object sample = props.get("SAMPLE_OUTPUT_DIR") != null ? props.get("SAMPLE_OUTPUT_DIR") : gdn;
		if (props.get("JOB_OUTPUT_DIR") == null || props.get("JOB_OUTPUT_FOLDER_NAME") == null) {
			throw new IllegalStateException("the job has no output folder");
		}
		return new File(props.get("JOB_OUTPUT_DIR") + File.separator + props.get("JOB_OUTPUT_FOLDER_NAME")
				+ File.separator + "Samples" + File.separator + sample);
	}

	private static void saveRecord(JdbcTemplate db, String recordId, String jobId, String arrayId, String designId, String gdn,
			double dlrsd, FEData data, List<Interval> intervals, File folder, File report) {
		try {
			db.update("insert into cyto_records (recordid, workflowid, arrayid, designid, state, name) values (?, ?, ?, ?, ?, ?)",
					recordId, jobId, arrayId, designId, RECORD_ANALYZED, gdn);
			Map<String, Object> qc = new LinkedHashMap<String, Object>();
			qc.put("DerivativeLR_Spread", round(dlrsd));
			qc.put("ProbeCount", data.probes.size());
			Map<String, Object> properties = new LinkedHashMap<String, Object>();
			properties.put("outPutFolder", folder.getPath());
			properties.put("TEXT_REPORT_FILE_PATH", report.getPath());
			properties.put("REPORT_NAMES_MAP_DURING_WORKFLOW_EXECUTION", "INTERVAL_REPORT:" + report.getName());
			properties.put("Nr_Of_Regions", String.valueOf(intervals.size()));
			db.update("insert into cyto_record_subresults (recordid, qcmetrics, properties) values (?, ?::jsonb, ?::jsonb)",
					recordId, MAPPER.writeValueAsString(qc), MAPPER.writeValueAsString(properties));
			for (Interval interval : intervals) {
				db.update("insert into cyto_record_results (recordid, chrname, start, stop, aberration_type, probes, amplitude)"
						+ " values (?, ?, ?, ?, ?, ?, ?)", recordId, interval.chromosome, interval.start, interval.stop,
						interval.type, interval.probes, round(interval.amplitude));
			}
			Map<String, Object> stats = new LinkedHashMap<String, Object>(data.stats);
			stats.put("DerivativeOfLogRatioSD", String.valueOf(round(dlrsd)));
			db.update("insert into cyto_microarray_statparams (microid, param, stat) values (?, ?::jsonb, ?::jsonb)"
					+ " on conflict (microid) do update set param = excluded.param, stat = excluded.stat", arrayId,
					MAPPER.writeValueAsString(data.params), MAPPER.writeValueAsString(stats));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the job's end state and its array's Status (and DLRSD when analysed). */
	private static void finish(JdbcTemplate db, String jobId, String arrayId, int state, String arrayStatus, Double dlrsd) {
		db.update("update cyto_workflow_job set status = ?, completion_time = ? where workflowid = ?", state,
				new Timestamp(System.currentTimeMillis()), jobId);
		if (arrayId != null) {
			db.update("update cyto_microarray set dlrsd = coalesce(?, dlrsd), properties = properties"
					+ " || jsonb_build_object('Status', ?::text, 'IS_IMPORT_COPMPLETE', ?::text) where id = ?",
					dlrsd == null ? null : String.valueOf(round(dlrsd)), arrayStatus, String.valueOf(dlrsd != null), arrayId);
		}
	}

	private static double round(double value) {
		return Math.round(value * 1e6) / 1e6;
	}

	// ---------------------------------------------------------------- the analysis

	/** A probe: chromosome (without "chr"), start, stop, log ratio. */
	public static class Probe {
		public final String chromosome;
		public final long start;
		public final long stop;
		public final double logRatio;

		public Probe(String chromosome, long start, long stop, double logRatio) {
			this.chromosome = chromosome;
			this.start = start;
			this.stop = stop;
			this.logRatio = logRatio;
		}
	}

	/** An interval called: chromosome, start and stop (bases), Gain or Loss, probe count, mean log ratio. */
	public static class Interval {
		public final String chromosome;
		public final long start;
		public final long stop;
		public final String type;
		public final int probes;
		public final double amplitude;

		Interval(List<Probe> run, String type) {
			this.chromosome = run.get(0).chromosome;
			this.start = run.get(0).start;
			this.stop = run.get(run.size() - 1).stop;
			this.type = type;
			this.probes = run.size();
			double sum = 0;
			for (Probe p : run) {
				sum += p.logRatio;
			}
			this.amplitude = sum / run.size();
		}
	}

	/** What is read of an FE file: FEPARAMS and STATS (name to value) and the probes in genome order. */
	public static class FEData {
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, String> stats = new LinkedHashMap<String, String>();
		public final List<Probe> probes = new ArrayList<Probe>();
	}

	/**
	 * Reads an FE text file: blocks of a TYPE line, a header line (FEPARAMS, STATS, FEATURES and the
	 * column names) and DATA lines, ended by "*". IOException when it is missing or holds no probes.
	 */
	public static FEData readFE(File file) throws IOException {
		FEData data = new FEData();
		String block = null;
		List<String> header = null;
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] cells = line.split("\t", -1);
				if (cells[0].equals("*")) {
					block = null;
				} else if (cells[0].equals("FEPARAMS") || cells[0].equals("STATS") || cells[0].equals("FEATURES")) {
					block = cells[0];
					header = Arrays.asList(cells);
				} else if (cells[0].equals("DATA") && block != null) {
					readRow(data, block, header, cells, file);
				}
			}
		} catch (IOException | RuntimeException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
		if (data.probes.isEmpty()) {
			throw new IOException(file + ": no probes in a FEATURES block");
		}
		data.probes.sort(GENOME_ORDER);
		return data;
	}

	private static void readRow(FEData data, String block, List<String> header, String[] cells, File file) throws IOException {
		if (!block.equals("FEATURES")) {
			Map<String, String> map = block.equals("FEPARAMS") ? data.params : data.stats;
			for (int i = 1; i < header.size() && i < cells.length; i++) {
				map.put(header.get(i), cells[i]);
			}
			return;
		}
		int position = header.indexOf("SystematicName");
		int logRatio = header.indexOf("LogRatio");
		int control = header.indexOf("ControlType");
		if (position < 0 || logRatio < 0) {
			throw new IOException(file + ": FEATURES without SystematicName or LogRatio");
		}
		if (control >= 0 && !"0".equals(cells[control].trim())) {
			return;
		}
		Matcher m = POSITION.matcher(cells[position].trim());
		if (!m.matches()) {
			return;
		}
		data.probes.add(new Probe(m.group(1).toUpperCase(Locale.ROOT), Long.parseLong(m.group(2)), Long.parseLong(m.group(3)),
				Double.parseDouble(cells[logRatio].trim())));
	}

	/** Chromosomes 1..22, X, Y, then others by name; by start within one. */
	static final Comparator<Probe> GENOME_ORDER = Comparator.comparingInt((Probe p) -> chromosomeRank(p.chromosome))
			.thenComparing(p -> p.chromosome).thenComparingLong(p -> p.start);

	private static int chromosomeRank(String chromosome) {
		if (chromosome.matches("\\d+")) {
			return Integer.parseInt(chromosome);
		}
		return chromosome.equals("X") ? 1000 : chromosome.equals("Y") ? 1001 : 2000;
	}

	/** DLRSD: the sample standard deviation of successive log-ratio differences (genome order) / sqrt(2); 0 below 3 probes. */
	public static double dlrsd(List<Probe> probes) {
		int n = probes.size() - 1;
		if (n < 2) {
			return 0;
		}
		double[] diffs = new double[n];
		double mean = 0;
		for (int i = 0; i < n; i++) {
			diffs[i] = probes.get(i + 1).logRatio - probes.get(i).logRatio;
			mean += diffs[i];
		}
		mean /= n;
		double squares = 0;
		for (double d : diffs) {
			squares += (d - mean) * (d - mean);
		}
		return Math.sqrt(squares / (n - 1)) / Math.sqrt(2);
	}

	/** The gains and losses: runs of at least 3 consecutive probes of one chromosome all above +0.25 or all below -0.25. */
	public static List<Interval> callIntervals(List<Probe> probes) {
		List<Interval> intervals = new ArrayList<Interval>();
		List<Probe> run = new ArrayList<Probe>();
		int runSign = 0;
		for (Probe p : probes) {
			int sign = p.logRatio > THRESHOLD ? 1 : p.logRatio < -THRESHOLD ? -1 : 0;
			boolean sameRun = sign != 0 && sign == runSign && run.get(0).chromosome.equals(p.chromosome);
			if (!sameRun) {
				addRun(intervals, run, runSign);
				run.clear();
				runSign = sign;
			}
			if (sign != 0) {
				run.add(p);
			}
		}
		addRun(intervals, run, runSign);
		return intervals;
	}

	private static void addRun(List<Interval> intervals, List<Probe> run, int sign) {
		if (sign != 0 && run.size() >= MIN_PROBES) {
			intervals.add(new Interval(run, sign > 0 ? "Gain" : "Loss"));
		}
	}

	/** The tab-separated interval report. */
	private static void writeReport(File report, List<Interval> intervals) throws IOException {
		report.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(report, StandardCharsets.UTF_8)) {
			out.println("AberrationNo\tChromosome\tStart\tStop\tType\tProbes\tAmplitude");
			int i = 1;
			for (Interval interval : intervals) {
				out.println(i++ + "\tchr" + interval.chromosome + "\t" + interval.start + "\t" + interval.stop + "\t"
						+ interval.type + "\t" + interval.probes + "\t" + String.format(Locale.ROOT, "%.4f", interval.amplitude));
			}
		}
	}
}
