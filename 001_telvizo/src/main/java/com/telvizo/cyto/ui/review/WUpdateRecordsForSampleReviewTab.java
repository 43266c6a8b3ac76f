/*
 * Loads the data of the sample review table into a NewReviewUI dialog, taken from the UI manager
 * or passed in. getRecodIdJobIdMap keeps one SampleReviewRow per workflow id in the dialog's row
 * map. doJob() rebuilds four index-aligned lists (array ids, workflow ids, record ids, record
 * states) and a per-record map of sub result values. The load...FromNewDB methods read the columns
 * selected for each column type, query them for the ids in those lists, and write the values into
 * the rows or into the table model's per-array attribute map. They match a list index to a row
 * through the workflow id at the same index, and skip columns already listed in the static
 * per-type cache, which doJob() resets, so doJob() has to run before any of them.
 */
package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.entity.RecordSpikeInDetails;
import com.telvizo.cgh.dal.entity.WorkflowJob;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.liteMultiSampleTriage.controller.MSTUtil;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.DatabaseQueryReader;
import com.telvizo.cgh.util.JSONUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.fasterxml.jackson.core.type.TypeReference;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * As a Worker, its job entry is the no-argument doJob(). The dialog is the state every method
 * shares: results are written into it, not returned.
 */
public class WUpdateRecordsForSampleReviewTab extends Worker {

	private static Logger objLogger = Logger.getLogger(WUpdateRecordsForSampleReviewTab.class.getName());

	// Columns already loaded, per column type
	private static Map<String, List<String>> columnTypesMap = null;

	/**
	 * Adds rows for unseen workflows, then rebuilds the dialog's index-aligned id lists and the
	 * sub result map from two queries. It returns true even when a query fails; such a failure
	 * leaves the new lists filled only up to the row where reading stopped.
	 */
	@Override
	public boolean doJob() {

		// Both casts assume the component registered under this key wraps a NewReviewUI.
		NewReviewUI reviewDlg = (NewReviewUI) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance()
			.getCGHComponent("view_JideReviewDialog")).getViewComponent();

		// Non-refresh mode only inserts rows for workflow ids not yet in the row map; rows that
		// already exist keep their values.
		getRecodIdJobIdMap(false, reviewDlg);

		try {

			// The id lists are built anew, so a loader still walking the previous lists is not
			// disturbed.
			reviewDlg.setMicroArrayIdsForSampleReview(new ArrayList<String>());
			reviewDlg.setJobIdsForSampleReview(new ArrayList<String>());
			reviewDlg.setRecordIdsForSampleReview(new ArrayList<String>());
			reviewDlg.setRecordStatusListForSampleReview(new ArrayList<Integer>());

			// Each loader skips the columns listed here for its type, so replacing the cache makes
			// the next loader pass query every selected column again for the new id lists. All
			// five keys must exist, since every loader calls get(...).contains(...) on its key
			// without a null check.
			columnTypesMap = new LinkedHashMap<>();
			columnTypesMap.put("Attributes", new ArrayList<String>());
			columnTypesMap.put("FE Params", new ArrayList<String>());
			columnTypesMap.put("FE Stats", new ArrayList<String>());
			columnTypesMap.put("QC Metrics", new ArrayList<String>());
			columnTypesMap.put("PLOIDY_SCORES", new ArrayList<String>());

			final long start = System.currentTimeMillis();

			// The right join keeps every non-dummy workflow job, even one with no record, and a
			// job with several records yields one result row per record. The order (submission
			// time, then workflow id) is the index order that every loader relies on, and
			// loadWorkflowJobColumnDataFromNewDB sorts its query the same way.
			NewDatabaseConnectionManager.getJDBCTemplate().query(
					"select r.recordid,m.id,w.workflowid,r.state from cyto_records r right join cyto_workflow_job w on r.workflowid = w.workflowid " +
							"left join cyto_microarray m on m.id = w.microarrayid " +
							"where w.name not like 'DummyWorkflowJob%' order by w.submission_time, w.workflowid",
					new ResultSetExtractor() {
						@Override
						public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
							while (resultSet.next()) {
								String id = resultSet.getString("id");
								// Missing ids become empty strings instead of being skipped, so
								// index i still refers to the same result row in all four lists;
								// the loaders later skip the empty entries.
								reviewDlg.getMicroArrayIdsForSampleReview().add(id != null ? id : "");
								String workfId = resultSet.getString("workflowid");
								reviewDlg.getJobIdsForSampleReview().add(workfId);
								id = resultSet.getString("recordid");
								reviewDlg.getRecordIdsForSampleReview().add(id != null ? id : "");
								// The state stays null for a workflow that has no record.
								reviewDlg.getRecordStatusListForSampleReview().add((Integer) resultSet.getObject("state"));
							}

							return null;
						}
					});

			CytoUtil.addLoggerForPerformanceMeasures(start, "Load entity ids & status list");

			// Fetch record sub result data.
			final long start1 = System.currentTimeMillis();

			// Each sub result row becomes a map of four display values keyed by record id. The
			// JSON operators read IS_RECORD_PASSED from properties and Result from additional_info
			// as text.
			NewDatabaseConnectionManager.getJDBCTemplate().query(
					"select sub.recordid, sub.expected_spikein,sub.observed_spikein,sub.properties #>> '{IS_RECORD_PASSED}' as qcstatus" +
							", sub.additional_info #>> '{Result}' as spikeinresult from cyto_record_subresults sub",
					new ResultSetExtractor() {
						@Override
						public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
							while (resultSet.next()) {
								Map<String, String> columnDataMap = new LinkedHashMap<String, String>();
								columnDataMap.put("Expected Spike-In", resultSet.getString("expected_spikein"));
								columnDataMap.put("Observed Spike-In", resultSet.getString("observed_spikein"));
								// The QC status is stored under the text of message 83186, which
								// loadWorkflowJobColumnDataFromNewDB reads back with the same
								// message key.
								columnDataMap.put(CGHMessages.getMessage(83186), resultSet.getString("qcstatus"));
								columnDataMap.put("Spike-In Result", resultSet.getString("spikeinresult"));

								// A later row with the same record id replaces the earlier map;
								// entries for records no longer returned are not removed.
								reviewDlg.getRecordColumnsDataList().put(resultSet.getString("recordid"),
										columnDataMap);
							}

							return null;
						}
					});

			CytoUtil.addLoggerForPerformanceMeasures(start1, "Load sub result data");

		} catch (Exception ex) {
			// Errors are only printed; the caller still gets true.
			ex.printStackTrace();
		}

		return true;
	}

	/**
	 * Reloads rows from record data. When it brings new rows or records, the id lists, column
	 * cache and sub result data are loaded again and the background loaders fill the rows.
	 */
	public boolean doJob(boolean refresh, NewReviewUI reviewdlg) {

		// The size is taken before the refresh because setStatusOfNotCompletedJobs can add rows
		// without setting the returned flag. Comparing sizes catches those additions too.
		int rowCount = reviewdlg.getReviewRowMap().size();
		if (getRecodIdJobIdMap(refresh, reviewdlg) || reviewdlg.getReviewRowMap().size() != rowCount) {
			// doJob() calls getRecodIdJobIdMap again in non-refresh mode, which only inserts rows
			// still absent, then rebuilds the lists that the background loaders index.
			doJob();
			reviewdlg.loadSampleReviewTableDataInBackground(true);
		}

		return true;
	}

	/**
	 * Builds or updates one row per workflow from the record data. If the lookup fails, it is
	 * logged and the rows stay unchanged. Returns whether a refresh found a record new to the rows.
	 */
	public boolean getRecodIdJobIdMap(boolean refresh, NewReviewUI reviewDlg) {

		List<List> recordIdJobIdMap = null;
		boolean newRecords = false;

		try {

			// Each inner list holds the record id at index 0, the workflow id at 1, the integer
			// record state at 2 and, at 3, the value kept as the row's array id.
			recordIdJobIdMap = (List<List>) PersistenceManager.getReference().getValue("Record",
					"RECORD_DATA_FOR_SAMPLE_REVIEW", "RECORD_DATA_FOR_SAMPLE_REVIEW", null);

		} catch (CGHException | IncompleteImportException e) {
			objLogger.error(new CGHException(1000, e));
			e.printStackTrace();
		}

		if (recordIdJobIdMap != null) {

			// 1. Iterate through all the jobids, assign recordid & update status.
			// 2. For workflows for which no records are present, get the status
			// from dao

			if (refresh) {

				// Collects the workflow ids that have record data, so the later status pass only
				// touches the other workflows.
				HashSet<String> jobIdsSet = new HashSet<String>();
				for (List columnVal : recordIdJobIdMap) {
					String wfId = (String) columnVal.get(1);
					// The value named status here comes from index 3 and is stored as the row's
					// array id, both below and in createNewSampleReviewRow.
					String status = (String) columnVal.get(3);
					String recordId = (String) columnVal.get(0);

					// A record state that maps to no status text falls back to the workflow job's
					// own state, looked up one workflow at a time. A failed lookup leaves the
					// status null or empty.
					String statusCode = CGHUtil.getStatusForRecord((Integer) columnVal.get(2));

					if (statusCode == null || statusCode.isEmpty()) {
						try {
							WorkflowJob wf = (WorkflowJob) PersistenceManager.getReference().getValue("WorkflowStatus",
									wfId, null, null);
							if (wf != null) {
								int wfStatusCode = wf.getStatus();
								statusCode = reviewDlg.getWorkflowStateString(wfStatusCode);
							}

						} catch (CGHException e) {
							e.printStackTrace();
						} catch (IncompleteImportException e) {
							e.printStackTrace();
						}
					}

					// A workflow id not yet in the map gets a new row, which counts as a new
					// record for the caller.
					SampleReviewRow currrow = reviewDlg.getReviewRowMap().get(wfId);
					if (currrow == null) {
						currrow = createNewSampleReviewRow(wfId, recordId, status, statusCode, reviewDlg);
						newRecords = true;
					}

					// Array and record ids are filled in only while unset, so a refresh never
					// replaces an id already on the row. A newly set record id makes doJob load
					// the dialog lists again.
					if (currrow.getArrayID() == null)
						currrow.setArrayID(status);

					if (currrow.getRecordID() == null || currrow.getRecordID().isEmpty()) {
						currrow.setRecordID(recordId);
						newRecords = true;
					}
					// The status is overwritten on every refresh, unlike the ids above.
					currrow.setStatus(statusCode);
					jobIdsSet.add(wfId);
				}

				// Workflows missing from the record data get their status from one bulk query
				// instead.
				setStatusOfNotCompletedJobs(reviewDlg, jobIdsSet);

			} else {
				// Without refresh nothing is updated and the flag stays false;
				// createNewSampleReviewRow adds a row only when its workflow id is absent.
				for (List columnVal : recordIdJobIdMap) {
					createNewSampleReviewRow((String) columnVal.get(1), (String) columnVal.get(0), (String) columnVal.get(3), CGHUtil.getStatusForRecord((Integer) columnVal.get(2)), reviewDlg);
				}
			}
		}

		return newRecords;
	}

	/**
	 * Builds a row from the given values and stores it under the workflow id only if that key is
	 * absent. The new row is returned either way, so when a row already exists the caller gets an
	 * object that is not in the map.
	 */
	private SampleReviewRow createNewSampleReviewRow(final String workflowId, final String recordId,
			final String arrayId, final String status, NewReviewUI reviewDlg) {
		final SampleReviewRow currReviewRow = new SampleReviewRow();
		currReviewRow.setArrayID(arrayId);
		currReviewRow.setRecordID(recordId);
		currReviewRow.setStatus(status);

		if (reviewDlg.getReviewRowMap().get(workflowId) == null) {
			reviewDlg.getReviewRowMap().put(workflowId, currReviewRow);
		}

		return currReviewRow;
	}

	/**
	 * Sets the status text of every workflow in the status query that has no record data, creating
	 * a row that holds only a status when none exists. If the query fails or returns null, the
	 * rows are left as they are.
	 */
	private void setStatusOfNotCompletedJobs(NewReviewUI reviewDlg, HashSet<String> jobIdsWithRecords) {

		List<Map<String, Object>> wfstatuslist = null;
		try {
			wfstatuslist = (List<Map<String, Object>>) PersistenceManager.getReference().getValue("WorkflowStatus",
					null, "getWorkFlowIdStatus", null);
		} catch (CGHException | IncompleteImportException e) {
			e.printStackTrace();
		}

		if (wfstatuslist == null)
			return;

		LinkedHashMap<String, SampleReviewRow> rowMap = reviewDlg.getReviewRowMap();

		for (Map<String, Object> stat : wfstatuslist) {
			String wfid = (String) stat.get("workflowid");

			// The status value is unboxed to int for getWorkflowStateString.
			int statuscode = (int) stat.get("status");

			if (!jobIdsWithRecords.contains(wfid)) {
				String status = reviewDlg.getWorkflowStateString(statuscode);

				SampleReviewRow rowToUpdate = rowMap.get(wfid);

				if (rowToUpdate != null) {
					rowToUpdate.setStatus(status);
					continue;
				}

				// The ids and other fields of this row stay unset here. A row added this way
				// changes the map size that doJob(boolean, NewReviewUI) compares.
				rowToUpdate = new SampleReviewRow();
				rowToUpdate.setStatus(status);
				rowMap.put(wfid, rowToUpdate);
			}
		}
	}

	/**
	 * Loads the selected FE Stats and FE Params columns of each microarray, both from
	 * cyto_microarray_statparams, into the table model's attribute map keyed by array id. Each
	 * part builds a quoted column list, drops columns already cached, queries the rest for all
	 * array ids, then records the selection as cached. Any exception is printed and ends the pass.
	 */
	public void loadStatsParamsFromNewDB(NewReviewUI reviewdlg) {

		try {

			List<String> statscols = reviewdlg.getSelectedColumns("FE Stats");
			if (statscols != null) {
				// DLRSD is added to the selection list itself, so the cache stored later includes
				// it, while the filter below leaves it out of the query.
				if (!statscols.contains("DLRSD"))
					statscols.add("DLRSD");
			}

			// Fetch selected stats columns
			String statscolstr = "(";

			if (statscols != null) {
				for (int i = 0; i < statscols.size(); i++) {
					String cmp = statscols.get(i);

					// Only columns not yet cached are listed. Example: selection [A, B, DLRSD]
					// with cache [A] gives "('B'," here and "('B')" after the trim below.
					if (!columnTypesMap.get("FE Stats").contains(cmp) && !cmp.equals("DLRSD"))
					{
						if (cmp.equals("DLRSD")) {
							statscolstr = statscolstr + "'" + cmp + "',";
						} else
							statscolstr = statscolstr + "'" + cmp + "',";
					}

				}
			}

			// Drops the trailing comma. With nothing to fetch the text becomes "()", which skips
			// the query.
			if (statscolstr.length() > 1) {
				statscolstr = statscolstr.substring(0, statscolstr.length() - 1);
			}
			statscolstr = statscolstr + ")";

			// Fetch selected params column,
			List<String> paramscols = reviewdlg.getSelectedColumns("FE Params");
			String paramscolstr = "(";

			if (paramscols != null) {
				for (int i = 0; i < paramscols.size(); i++) {
					String cmp = paramscols.get(i);

					if (!columnTypesMap.get("FE Params").contains(cmp)) {
						// Some parameter names are renamed to their stored JSON key, e.g.
						// "UserName" is read as FeatureExtractor_UserName and "Protocol_Date" as
						// Protocol_date. The alias uses the renamed key too.
						if (cmp.equals("ColorMode") || cmp.equals("ComputerName") || cmp.equals("DesignFileName")
								|| cmp.equals("ExtractionTime") || cmp.equals("PatternName") || cmp.equals("QCReportType")
								|| cmp.equals("ScanFileName") || cmp.equals("UserName") || cmp.equals("Version"))
							cmp = "FeatureExtractor_" + cmp;

						else if (cmp.equals("Protocol_Date"))
							cmp = "Protocol_date";

						paramscolstr = paramscolstr + "'" + cmp + "',";
					}

				}
			}

			if (paramscolstr.length() > 1) {
				paramscolstr = paramscolstr.substring(0, paramscolstr.length() - 1);
			}
			paramscolstr = paramscolstr + ")";

			// Fetch stats value
			if (!statscolstr.equals("()")) {
				final long start = System.currentTimeMillis();

				// Removing the parentheses and quotes gives a plain comma list, e.g. "('B','C')"
				// becomes "B,C", which is split again to build one SELECT expression per column.
				String statscolmns = statscolstr.substring(1, statscolstr.length() - 1)
						.replace("'", "");

				if (reviewdlg.getMicroArrayIdsForSampleReview() != null
						&& !reviewdlg.getMicroArrayIdsForSampleReview().isEmpty()) {

					String microarraystatsql = "select n.id, ";
					String sel_microarraystatcol = "";

					if (statscolmns.contains(",")) {
						for (String cmp : statscolmns.split(",")) {
							String coldbname = cmp.trim();
							if (cmp.equals("DLRSD"))
								cmp = "DerivativeOfLogRatioSD";
							// Each column reads its JSON key path from the stat column as text,
							// aliased with spaces turned into underscores. PostgreSQL lower-cases
							// the unquoted alias, so "Some Stat" comes back as some_stat.
							sel_microarraystatcol = sel_microarraystatcol + "stat #>> '"
									+ JSONUtil.jsonKeyPath(cmp) + "' as " + coldbname.replace(" ", "_")
									+ ",";
						}

						sel_microarraystatcol = sel_microarraystatcol.substring(0,
								sel_microarraystatcol.length() - 1);
					} else {
						String coldbname = statscolmns.trim();
						if (statscolmns.equals("DLRSD"))
							statscolmns = "DerivativeOfLogRatioSD";
						sel_microarraystatcol = sel_microarraystatcol + "stat #>> '"
								+ JSONUtil.jsonKeyPath(statscolmns) + "' as " + coldbname.replace(" ", "_");
					}

					// The ids travel as one comma-joined parameter that string_to_array and unnest
					// turn into rows. The right join keeps a row for every listed id, with null
					// values where no statparams row matches; empty ids from the list become rows
					// with an empty id.
					microarraystatsql = microarraystatsql + sel_microarraystatcol
							+ " from cyto_microarray_statparams m right join (SELECT unnest(string_to_array(?,','))) as n(id) on m.microid = n.id";

					List<Map<String, Object>> rs = NewDatabaseConnectionManager.getJDBCTemplate().query(microarraystatsql,
							new String[] { String.join(",", reviewdlg.getMicroArrayIdsForSampleReview()) },
							new ColumnMapRowMapper());

					// The whole selection is cached, so the next pass skips these columns until
					// doJob() resets the cache.
					columnTypesMap.put("FE Stats", statscols);
					LinkedHashMap<String, Map<String, Object>> microArrayidStatMap = new LinkedHashMap();

					rs.stream().forEach(x -> {
						microArrayidStatMap.put(String.valueOf(x.get("id")), x);
					});

					List<String> arrayIds = reviewdlg.getMicroArrayIdsForSampleReview();

					HashMap<String, HashMap<String, String>> arrayIdAttrbtMap = reviewdlg.getReviewTableModel()
							.getArrayIdAttrbtMap();

					// Each non-empty array id gets its attribute map created on first use, and
					// every column of its result row, the id column included, is copied into it.
					arrayIds.stream().filter(e -> e != null && !e.isEmpty()).forEach(e1 -> {
						HashMap<String, String> attrsmap = arrayIdAttrbtMap.get(e1);

						if (attrsmap == null) {
							attrsmap = new HashMap<String, String>();
							arrayIdAttrbtMap.put(e1, attrsmap);
						}

						Map<String, Object> stat = microArrayidStatMap.get(e1);
						for (String statcol : stat.keySet()) {
							// String.valueOf turns a null column into the text "null", which is
							// why that text is tested and replaced by "NA".
							String value = String.valueOf(stat.get(statcol));
							if (value == null || value.isEmpty() || value.equals("null"))
								value = "NA";
							attrsmap.put(statcol, value);
						}
					});

				}

				CytoUtil.addLoggerForPerformanceMeasures(start, "Load Stats columns data");
			}

			// Fetch param values
			if (!paramscolstr.equals("()")) {
				final long start = System.currentTimeMillis();

				final String paramscolname = paramscolstr.substring(1, paramscolstr.length() - 1)
						.replace("'", "");

				if (reviewdlg.getMicroArrayIdsForSampleReview() != null
						&& !reviewdlg.getMicroArrayIdsForSampleReview().isEmpty()) {

					String microarraystatsql = "select n.id, ";
					String sel_microarraystatcol = "";

					if (paramscolname.contains(",")) {
						for (String cmp : paramscolname.split(",")) {
							String coldbname = cmp.trim();
							sel_microarraystatcol = sel_microarraystatcol + "param #>> '"
									+ JSONUtil.jsonKeyPath(cmp) + "' as " + coldbname.replace(" ", "_")
									+ ",";
						}

						sel_microarraystatcol = sel_microarraystatcol.substring(0,
								sel_microarraystatcol.length() - 1);
					} else {
						String coldbname = paramscolname.trim();

						sel_microarraystatcol = sel_microarraystatcol + "param #>> '"
								+ JSONUtil.jsonKeyPath(paramscolname) + "' as " + coldbname.replace(" ", "_");
					}

					microarraystatsql = microarraystatsql + sel_microarraystatcol
							+ " from cyto_microarray_statparams m right join (SELECT unnest(string_to_array(?,','))) as n(id) on m.microid = n.id";

					List<Map<String, Object>> rs = NewDatabaseConnectionManager.getJDBCTemplate().query(microarraystatsql,
							new String[] { String.join(",", reviewdlg.getMicroArrayIdsForSampleReview()) },
							new ColumnMapRowMapper());
					// The cache gets the names as selected, not the renamed keys, which matches
					// the check made at the start of this part.
					columnTypesMap.put("FE Params", paramscols);

					LinkedHashMap<String, Map<String, Object>> microArrayidStatMap = new LinkedHashMap();

					rs.stream().forEach(x -> {
						microArrayidStatMap.put(String.valueOf(x.get("id")), x);
					});

					List<String> arrayIds = reviewdlg.getMicroArrayIdsForSampleReview();

					HashMap<String, HashMap<String, String>> arrayIdAttrbtMap = reviewdlg.getReviewTableModel()
							.getArrayIdAttrbtMap();

					// Params and stats share one attribute map per array id, and params are
					// written second, so a column name present in both keeps the params value.
					arrayIds.stream().filter(e -> e != null && !e.isEmpty()).forEach(e1 -> {
						HashMap<String, String> attrsmap = arrayIdAttrbtMap.get(e1);

						if (attrsmap == null) {
							attrsmap = new HashMap<String, String>();
							arrayIdAttrbtMap.put(e1, attrsmap);
						}

						Map<String, Object> stat = microArrayidStatMap.get(e1);
						for (String col : stat.keySet()) {
							String value = String.valueOf(stat.get(col));
							if (value == null || value.isEmpty() || value.equals("null"))
								value = "NA";
							attrsmap.put(col, value);

						}
					});

				}

				CytoUtil.addLoggerForPerformanceMeasures(start, "Load Params columns data");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the selected QC Metrics columns from the qcmetrics JSON of cyto_record_subresults,
	 * with one query for all record ids, and stores them in each row's QC metrics map under that
	 * row's workflow id. Returns early when there is no selection.
	 */
	public void loadQCMetricsFromNewDB(NewReviewUI reviewdlg) {
		try {
			List<String> qcmetricscolumns = reviewdlg.getSelectedColumns("QC Metrics");
			if (qcmetricscolumns == null)
				return;

			String qcmetricscolumnstr = "(";

			for (int i = 0; i < qcmetricscolumns.size(); i++) {
				String cmp = qcmetricscolumns.get(i);

				// DLRSD is never queried here, and columns cached for this type are skipped.
				if (!cmp.equals("DLRSD") && !columnTypesMap.get("QC Metrics").contains(cmp))
					qcmetricscolumnstr = qcmetricscolumnstr + "'" + cmp + "',";
			}

			if (qcmetricscolumnstr.length() > 1) {
				qcmetricscolumnstr = qcmetricscolumnstr.substring(0, qcmetricscolumnstr.length() - 1);
			}
			qcmetricscolumnstr = qcmetricscolumnstr + ")";

			if (!qcmetricscolumnstr.equals("()")) {
				final long start = System.currentTimeMillis();

				final String qcmicolmns = qcmetricscolumnstr.substring(1, qcmetricscolumnstr.length() - 1)
						.replace("'", "");

				// The guard checks the workflow id list while the query binds the record id list;
				// doJob() fills both to the same length.
				if (reviewdlg.getJobIdsForSampleReview() != null && !reviewdlg.getJobIdsForSampleReview().isEmpty()) {

					String microarraystatsql = "select n.id, ";
					String sel_microarraystatcol = "";

					if (qcmicolmns.contains(",")) {
						for (String cmp : qcmicolmns.split(",")) {
							String coldbname = cmp.trim();

							// Aliases lose their parentheses and turn spaces and slashes into
							// underscores, e.g. "AOH/cnLOH Percentage" becomes
							// AOH_cnLOH_Percentage.
							coldbname = coldbname.replace(" ", "_").replace("(", "").replace(")", "")
									.replace("/", "_");

							// This metric is not a plain key path: its AOH value is read from the
							// aohpercentageMap object, cast to numeric and rounded to six decimals
							// in SQL.
							if ("AOH/cnLOH Percentage".equals(cmp)) {
								sel_microarraystatcol = sel_microarraystatcol
										+ " ROUND((qcmetrics -> 'aohpercentageMap' ->> 'AOH')::numeric,6) as "
										+ coldbname + ",";
							} else {
								sel_microarraystatcol = sel_microarraystatcol + " qcmetrics #>> '"
										+ JSONUtil.jsonKeyPath(cmp) + "' as " + coldbname + ",";
							}
						}

						sel_microarraystatcol = sel_microarraystatcol.substring(0,
								sel_microarraystatcol.length() - 1);
					} else {
						String coldbname = qcmicolmns.trim();

						coldbname = coldbname.replace(" ", "_").replace("(", "").replace(")", "").replace("/", "_");

						if ("AOH/cnLOH Percentage".equals(qcmicolmns)) {
							sel_microarraystatcol = sel_microarraystatcol
									+ " ROUND((qcmetrics -> 'aohpercentageMap' ->> 'AOH')::numeric,6) as " + coldbname;
						} else {
							sel_microarraystatcol = sel_microarraystatcol + " qcmetrics #>> '"
									+ JSONUtil.jsonKeyPath(qcmicolmns) + "' as " + coldbname;
						}

					}

					// The join is on record ids, so the empty record id of a workflow without
					// records yields a row with null values.
					microarraystatsql = microarraystatsql + sel_microarraystatcol
							+ " from cyto_record_subresults r right join (SELECT unnest(string_to_array(?,','))) as n(id) on r.recordid = n.id";

					List<Map<String, Object>> rs = NewDatabaseConnectionManager.getJDBCTemplate().query(microarraystatsql,
							new String[] { String.join(",", reviewdlg.getRecordIdsForSampleReview()) },
							new ColumnMapRowMapper());

					columnTypesMap.put("QC Metrics", qcmetricscolumns);
					
					Map<String, Map<String, Object>> qcIdQCMetricsMap = new LinkedHashMap<>();

					rs.stream().forEach(x -> qcIdQCMetricsMap.put(String.valueOf(x.get("id")), x));

					final List<String> workflowids = reviewdlg.getJobIdsForSampleReview();
					final List<String> recordids = reviewdlg.getRecordIdsForSampleReview();

					LinkedHashMap<String, SampleReviewRow> jobIdReviewRowMap = reviewdlg.getReviewRowMap();

					// Numeric values are shown with exactly six decimals, English digits and no
					// grouping, e.g. 12 becomes 12.000000 and 0.12345678 becomes 0.123457.
					final NumberFormat format = NumberFormat.getInstance(Locale.ENGLISH);
					format.setMaximumFractionDigits(6);
					format.setMinimumFractionDigits(6);
					format.setGroupingUsed(false);

					// Walks the aligned lists from the end, and the workflow id at index i names
					// the row. When a workflow has several records, each writes into the same map,
					// so the entry with the lowest index is written last and its values are kept.
					for (int i = recordids.size() - 1; i > -1; i--) {
						String recordid = recordids.get(i);

						if (recordid != null && !recordid.isEmpty()) {

							// The row's QC map is keyed by workflow id and reused when present, so
							// columns from earlier passes stay next to the new ones.
							HashMap<String, HashMap<String, String>> qcmetricsmapfromjob = jobIdReviewRowMap
									.get(workflowids.get(i)).getQcMetricsMap();

							if (qcmetricsmapfromjob == null)
								qcmetricsmapfromjob = new HashMap<String, HashMap<String, String>>();

							HashMap<String, String> attrsmap = qcmetricsmapfromjob.get(workflowids.get(i));

							if (attrsmap == null)
								attrsmap = new HashMap<String, String>();

							Map<String, Object> qcresultforjob = qcIdQCMetricsMap.get(recordid);
							for (String col : qcresultforjob.keySet()) {
								// "id" is the record id of the query's join, not a value.
								if ("id".equals(col))
									continue;
								String value = String.valueOf(qcresultforjob.get(col));
								if (value == null || value.isEmpty() || value.equals("null"))
									value = "NA";

								// Result texts that are words rather than numbers skip formatting;
								// all other values are parsed and reformatted, except NaN, which
								// keeps its text.
								if (value!=null&&!value.equals("NA") && !value.startsWith("AberrationRecord")&& !value.equals("Normal") && !value
										.equals("Flipped")) {
									
									try {
										if(!Double.isNaN(Double.parseDouble(value))){
											value = format.format(Double.parseDouble(value));
										}
									} catch (Exception ex1) {
										// A value that does not parse as a number keeps its raw
										// text.
										value = String.valueOf(qcresultforjob.get(col));
									}
								}
								attrsmap.put(col, value);
							}

							qcmetricsmapfromjob.put(workflowids.get(i), attrsmap);
							// Setting the map back on the row is needed when the map was created
							// above.
							jobIdReviewRowMap.get(workflowids.get(i)).setQcMetricsMap(qcmetricsmapfromjob);
						}

					}

				}

				CytoUtil.addLoggerForPerformanceMeasures(start, "Load QC metric columns data");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the selected PLOIDY_SCORES columns, each one element of an array inside the
	 * ploidyScoresMap of qcmetrics, into each row's ploidy score map, using the same column
	 * caching and index walk as the QC metrics load.
	 */
	public void loadPloidyScoresFromNewDB(NewReviewUI reviewdlg) {
		try {
			List<String> ploidyScoresColumns = reviewdlg.getSelectedColumns("PLOIDY_SCORES");

			if (ploidyScoresColumns == null) {
				return;
			}

			StringBuilder ploidyScoresColumnsStringBuilder = new StringBuilder("(");

			for (int i = 0; i < ploidyScoresColumns.size(); i++) {
				String cmp = ploidyScoresColumns.get(i);

				if (!columnTypesMap.get("PLOIDY_SCORES").contains(cmp))
					ploidyScoresColumnsStringBuilder.append("'" + cmp + "',");
			}
			String ploidyScoresColumnsInSql = ploidyScoresColumnsStringBuilder.toString();
			if (ploidyScoresColumnsInSql.length() > 1) {
				ploidyScoresColumnsInSql = ploidyScoresColumnsInSql.substring(0, ploidyScoresColumnsInSql.length() - 1);
			}
			ploidyScoresColumnsInSql = ploidyScoresColumnsInSql + ")";

			if (!ploidyScoresColumnsInSql.equals("()")) {
				final long start = System.currentTimeMillis();

				final String ploidyScoresColmnNames = ploidyScoresColumnsInSql
						.substring(1, ploidyScoresColumnsInSql.length() - 1).replace("'", "");

				if (reviewdlg.getJobIdsForSampleReview() != null && !reviewdlg.getJobIdsForSampleReview().isEmpty()) {

					StringBuilder microarraystatsql = new StringBuilder("select n.id, ");

					if (ploidyScoresColmnNames.contains(",")) {
						for (String cmp : ploidyScoresColmnNames.split(",")) {

							// CytoUtil supplies the JSON key and the array position for each
							// selected name, and the path '{key,index}' makes #>> return that
							// array element as text.
							int arrayIndex = CytoUtil.getPloidyScoreIndex(cmp);
							String propKey = CytoUtil.getPloidyScoreAlias(cmp);
							microarraystatsql.append(" qcmetrics -> 'ploidyScoresMap' #>> '{" + propKey + "," + arrayIndex + "}' as "
									+ propKey.trim().replace(" ", "_").replace("(", "").replace(")", "") + ",");
						}
						microarraystatsql = new StringBuilder(
								microarraystatsql.substring(0, microarraystatsql.length() - 1));
					} else {

						int arrayIndex = CytoUtil.getPloidyScoreIndex(ploidyScoresColmnNames);
						String propKey = CytoUtil.getPloidyScoreAlias(ploidyScoresColmnNames);
						microarraystatsql.append(" qcmetrics -> 'ploidyScoresMap' #>> '{" + propKey + "," + arrayIndex + "}' as "
								+ propKey.trim().replace(" ", "_").replace("(", "").replace(")", ""));
					}

					microarraystatsql.append(
							" from cyto_record_subresults r right join (SELECT unnest(string_to_array(?,','))) as n(id) on r.recordid = n.id");

					List<Map<String, Object>> ploidyScoreProps = NewDatabaseConnectionManager.getJDBCTemplate().query(
							microarraystatsql.toString(),
							new String[] { String.join(",", reviewdlg.getRecordIdsForSampleReview()) },
							new ColumnMapRowMapper());

					columnTypesMap.put("PLOIDY_SCORES", ploidyScoresColumns);
					
					Map<String, Map<String, Object>> qcIdQCMetricsMap = new LinkedHashMap<>();
					
					ploidyScoreProps.stream().forEach(x -> qcIdQCMetricsMap.put(String.valueOf(x.get("id")), x));

					final List<String> workflowids = reviewdlg.getJobIdsForSampleReview();
					final List<String> recordids = reviewdlg.getRecordIdsForSampleReview();

					LinkedHashMap<String, SampleReviewRow> jobIdReviewRowMap = reviewdlg.getReviewRowMap();

					// Same index walk as the QC metrics load, so the lowest index of a workflow
					// writes last.
					for (int i = recordids.size() - 1; i > -1; i--) {
						String recordid = recordids.get(i);

						if (recordid != null && !recordid.isEmpty()) {

							Map<String, String> ploidyScoresMapFromDb = jobIdReviewRowMap.get(workflowids.get(i)).getPloidyScoresMap();

							if (ploidyScoresMapFromDb == null) {
								ploidyScoresMapFromDb = new HashMap<String, String>();
							}

							Map<String, Object> qcresultforjob = qcIdQCMetricsMap.get(recordid);
							for (String col : qcresultforjob.keySet()) {
								// "id" is the record id of the query's join, not a value.
								if ("id".equals(col))
									continue;
								String value = String.valueOf(qcresultforjob.get(col));
								// Missing values and the text NaN both become NA.
								if (value == null || value.isEmpty() || value.equals("null") || value.equals(String.valueOf(Double.NaN))) {
									value = "NA";
								}

								// Only values that parse as numbers other than NaN are stored, so
								// an NA leaves any earlier value for that column in place.
								if (value!=null&&!value.equals("NA") && !value.startsWith("AberrationRecord")&&!Double.isNaN(Double.parseDouble(value))){
									ploidyScoresMapFromDb.put(col, value);
								}
							}
							jobIdReviewRowMap.get(workflowids.get(i)).setPloidyScoresMap(ploidyScoresMapFromDb);
						}

					}

				}

				CytoUtil.addLoggerForPerformanceMeasures(start, "Load Ploidy Scores columns data");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the attribute columns of each row. Fixed microarray columns and JSON properties come
	 * from cyto_microarray in one query; spike-in, genome build, import state and DLRSD values
	 * come from other sources. Non-fixed attributes are stored in the table model's map by array
	 * id. Nothing is loaded when every selected column is already cached or excluded.
	 */
	public void loadMicroArrayAttributesFromNewDB(NewReviewUI reviewdlg) {

		try {
			List<String> colmns = reviewdlg.getSelectedColumns("Attributes");
			List<String> editableProps = CytoUtil.getEditableAttributeName();

			// This will set special column configuration.
			if (colmns == null) {
				return;
			}

			// Global Display Name and DLRSD are added to the selection list itself, so they join
			// the query unless already cached.
			if (!colmns.contains("Global Display Name"))
				colmns.add("Global Display Name");

			if (!colmns.contains("DLRSD"))
				colmns.add("DLRSD");

			// Names of the columns placed in the query, in query order.
			List<String> columnnames = new ArrayList<>();
			// Record ids whose DLRSD is missing from the microarray properties
			List<String> dlrsdRecordIds = new ArrayList<>();
			List<String> pllcomplist = reviewdlg.getMicroArrayIdsForSampleReview();
			List<String> workflowids = reviewdlg.getJobIdsForSampleReview();
			LinkedHashMap<String, SampleReviewRow> jobIdReviewRowMap = reviewdlg.getReviewRowMap();

			HashMap<String, HashMap<String, String>> arrayIdAttrbtMap = reviewdlg.getReviewTableModel()
					.getArrayIdAttrbtMap();

			Map<String, Map<String, String>> recordIdRecordResultDataMap = reviewdlg.getRecordColumnsDataList();

			List<String> recordids = reviewdlg.getRecordIdsForSampleReview();

			Map<String, String> genomebuildrecordMap = null;
			Map<String, List<RecordSpikeInDetails>> spikeinprobemap = null;
			Map<String, Boolean> importcompletemap = null;

			// These columns come from the sub result map, the spike-in probe query or the genome
			// build query, so they are kept out of the microarray query.
			List<String> spike_in_single_columns = Arrays.asList("Expected Spike-In", "Observed Spike-In",
					"Spike-In Result", "Genome Build", "Spike-In Log Ratio");

			String colmnsname = "(";
			Map<String, Boolean> colStatusMap = new LinkedHashMap<String, Boolean>();
			for (int i = 0; i < colmns.size(); i++) {
				String cmp = colmns.get(i);

				// Reference is not queried; it is derived from polarity below.
				if (!spike_in_single_columns.contains(cmp) && !editableProps.contains(cmp)
						&& !columnTypesMap.get("Attributes").contains(cmp)) {
					if (cmp.equals("Global Display Name") || cmp.equals("DLRSD")) {
						colmnsname = colmnsname + "'" + cmp + "',";
						columnnames.add(cmp);
					} else if (cmp.equals("Reference")) {

					} else {
						colmnsname = colmnsname + "'" + cmp + "',";
						columnnames.add(cmp);

						// Marks whether an attribute is custom; a custom one is read under an
						// alias ending in _custom.
						MicroArrayAttribute microAttr = CGHUtil.getAttribute(cmp);
						colStatusMap.put(cmp, microAttr != null ? microAttr.isCustomAttribute() : false);
					}

				}

			}

			if (colmnsname.length() > 1) {
				colmnsname = colmnsname.substring(0, colmnsname.length() - 1);
			}
			colmnsname = colmnsname + ")";

			if (!colmnsname.equals("()")) {
				final long start = System.currentTimeMillis();
				// The genome build, spike-in probe and import queries each run in their own try
				// block, so a failing one leaves its map null while the others still load.
				try {
					if (colmns.contains("Genome Build")) {
						String qrygetAllgenome = DatabaseQueryReader
								.getQueryForKey("cyto.get.all.genome.builds");

						genomebuildrecordMap = NewDatabaseConnectionManager.getJDBCTemplate().query(qrygetAllgenome,
								new ResultSetExtractor<Map<String, String>>() {
									@Override
									public Map<String, String> extractData(ResultSet rs) throws SQLException,
											DataAccessException {
										Map<String, String> refMap = new HashMap<String, String>();
										while (rs.next()) {
											refMap.put(rs.getString("recordid"), rs.getString("genomebuild"));
										}
										return refMap;
									}
								});

					}
				} catch (Exception e1) {
					objLogger.error(new CGHException(e1));
				}

				try {
					if (colmns.contains("Spike-In Log Ratio")) {
						String qrygetAllSpikein = DatabaseQueryReader
								.getQueryForKey("cyto.get.all.spikein.probes.from.records");

						spikeinprobemap = NewDatabaseConnectionManager.getJDBCTemplate().query(qrygetAllSpikein,
								new ResultSetExtractor<Map<String, List<RecordSpikeInDetails>>>() {
									@Override
									public Map<String, List<RecordSpikeInDetails>> extractData(ResultSet rs)
											throws SQLException, DataAccessException {
										Map<String, List<RecordSpikeInDetails>> refMap = new HashMap<String, List<RecordSpikeInDetails>>();

										// A JSON parse failure stops reading further rows but
										// keeps the entries read so far; a null probe list becomes
										// an empty list.
										try {
											while (rs.next()) {
												String spikeinfo = rs.getString("spikein_probes");
												if(spikeinfo!=null){
												ArrayList<RecordSpikeInDetails> recSpike = (ArrayList<RecordSpikeInDetails>) JSONUtil
														.convertJSONToObject(spikeinfo, new TypeReference<List<RecordSpikeInDetails>>() {
														});
												refMap.put(rs.getString("recordid"), recSpike);
												}else{
													refMap.put(rs.getString("recordid"), new ArrayList<RecordSpikeInDetails>());
												}
											}

										} catch (Exception ex) {
											objLogger.error(new CGHException(ex));
										}

										return refMap;
									}
								});
						
					}
				} catch (Exception e1) {
					objLogger.error(new CGHException(e1));
				}
				
				
				// Import state is loaded whatever the selection, keyed by the id column, which is
				// matched to the row's array id further down.
				try {
					String qrygetAllSpikein = DatabaseQueryReader
							.getQueryForKey("cyto.get.all.import.complete");

					importcompletemap = NewDatabaseConnectionManager.getJDBCTemplate().query(qrygetAllSpikein,
							new ResultSetExtractor<Map<String, Boolean>>() {
								@Override
								public Map<String, Boolean> extractData(ResultSet rs) throws SQLException, DataAccessException {
									Map<String, Boolean> refMap = new HashMap<String, Boolean>();

									while (rs.next()) {
										refMap.put(rs.getString("id"), rs.getBoolean("import_complete"));
									}
									
									return refMap;
								}
							});

				} catch (Exception e1) {
					objLogger.error(new CGHException(e1));
				}

				final String attributename = colmnsname.substring(1, colmnsname.length() - 1).replace("'", "");

				// These names are read as columns of cyto_microarray rather than as JSON
				// properties.
				List<String> propertylist = new ArrayList<>();
				propertylist.add("Array ID");
				propertylist.add("Global Display Name");
				propertylist.add("Green Sample");
				propertylist.add("Red Sample");
				propertylist.add("Polarity");
				propertylist.add("Gender");
				propertylist.add("DLRSD");

				if (reviewdlg.getMicroArrayIdsForSampleReview() != null
						&& !reviewdlg.getMicroArrayIdsForSampleReview().isEmpty()) {

					String microarrayattributesql = "select n.id, ";

					if (attributename.contains(",")) {
						for (String cmp : attributename.split(",")) {
							String coldbname = cmp.trim();
							String originalcomp = coldbname;
							// A fixed column is read by its name lower-cased without spaces, e.g.
							// "Green Sample" as greensample aliased Green_Sample, and Global
							// Display Name is read from gdn. The unquoted alias comes back
							// lower-cased, such as green_sample.
							String queryname = coldbname.replace(" ", "_");
							String coldname = originalcomp.replace(" ", "");

							if (propertylist.contains(cmp)) {
								if (cmp.equals("Global Display Name")) {
									coldname = "gdn";
								}
								microarrayattributesql = microarrayattributesql + coldname.toLowerCase() + " as "
										+ coldbname.replace(" ", "_") + ",";
							} else {
								if (cmp != null && cmp.equals("Hybd By")) {
									// Inside a SQL literal the doubled apostrophe stands for one,
									// so this key is read as Hyb'd By, while the alias stays
									// Hybd_By.
									cmp = "Hyb''d By";
									queryname = coldbname.replace(" ", "_");
								} else {
									boolean isContain = colStatusMap.containsKey(cmp);
									boolean propertyStatus = isContain ? colStatusMap.get(cmp) : false;
									String suffix = propertyStatus ? "_custom" : "";

									// Property aliases are quoted, so they keep their case in the
									// result, and custom attributes add _custom.
									queryname = coldbname.replace(" ", "_") + suffix;
								}

								microarrayattributesql = microarrayattributesql + "properties #>> '"
										+ JSONUtil.jsonKeyPath(cmp) + "' as \"" + queryname
										+ "\",";

							}

						}

						microarrayattributesql = microarrayattributesql.substring(0,
								microarrayattributesql.length() - 1);
					} else {
						String coldbname = attributename.trim();
						String orignialAttrCol = coldbname;
						String queryCol = orignialAttrCol.replace(" ", "_");
						String coldname = orignialAttrCol.replace(" ", "");

						if (propertylist.contains(attributename)) {
							microarrayattributesql = microarrayattributesql + coldname.toLowerCase() + " as "
									+ queryCol;
						}

						else {
							boolean propertyStatus = colStatusMap.containsKey(attributename) ? colStatusMap.get(attributename) : false;
							microarrayattributesql = microarrayattributesql + "properties #>> '"
									+ JSONUtil.jsonKeyPath(attributename) + "' as \"" + queryCol + (propertyStatus ? "_custom" : "") + "\"";
						}
					}

					microarrayattributesql = microarrayattributesql
							+ " from cyto_microarray m right join (SELECT unnest(string_to_array(?,','))) as n(id) on m.id = n.id";

					List<Map<String, Object>> rs = null;
					try {
						// A failed query is logged and leaves rs null, which skips every row
						// update below and leaves the DLRSD fallback list empty.
						rs = NewDatabaseConnectionManager.getJDBCTemplate().query(microarrayattributesql,
								new String[] { String.join(",", reviewdlg.getMicroArrayIdsForSampleReview()) },
								new ColumnMapRowMapper());
					} catch (Exception e1) {
						objLogger.error(new CGHException(e1));
					}

					if (rs != null && !rs.isEmpty()) {
						// The cache is set only when the query returned rows.
						columnTypesMap.put("Attributes", colmns);
						
						Map<String, Map<String, Object>> eachIdColumnValues = new LinkedHashMap<>();
						
						rs.stream().forEach(x -> eachIdColumnValues.put(String.valueOf(x.get("id")), x));
						
						// Walks the aligned lists from the end; the array id at index i is matched
						// with the row of the workflow id and with the record id at the same
						// index.
						for (int i = pllcomplist.size() - 1; i > -1; i--) {
							String arrayid = pllcomplist.get(i);

							if (arrayid != null && !arrayid.isEmpty()) {

								Map<String, Object> map = eachIdColumnValues.get(arrayid);
								SampleReviewRow currReviewRow = jobIdReviewRowMap.get(workflowids.get(i));
								if (currReviewRow != null) {
									// Result keys are the lower-cased aliases, e.g.
									// Global_Display_Name arrives as global_display_name.
									if (map != null && map.containsKey("id")) {
										currReviewRow.setArrayID(String.valueOf(map.get("id")));
									}

									if (map != null && map.containsKey("global_display_name")) {

										String value = String.valueOf(map.get("global_display_name"));
										if (value == null || value.isEmpty() || value.equals("null"))
											value = "NA";
										currReviewRow.setGDN(value);
									}

									if (map != null && map.containsKey("array_id")) {

										String value = String.valueOf(map.get("array_id"));
										if (value == null || value.isEmpty() || value.equals("null"))
											value = "NA";
										currReviewRow.setSampleArrayId(value);
									}

									// Green and red sample keep an empty text; only a missing
									// value becomes NA.
									if (map != null && map.containsKey("green_sample")) {

										String value = String.valueOf(map.get("green_sample"));
										if (value == null || value.equals("null"))
											value = "NA";
										currReviewRow.setGreenSample(value);
									}

									if (map != null && map.containsKey("red_sample")) {

										String value = String.valueOf(map.get("red_sample"));
										if (value == null || value.equals("null"))
											value = "NA";
										currReviewRow.setRedSample(value);
									}

									if (map != null && map.containsKey("polarity")) {

										String value = String.valueOf(map.get("polarity"));
										if (value == null || value.isEmpty() || value.equals("null"))
											value = "NA";
										currReviewRow.setPolarity(value);

										// Polarity 1 sets the reference to Green Sample and -1 to
										// Red Sample; any other value leaves the reference as it
										// was.
										if (value != null && value.equals("1")) {
											currReviewRow.setReference("Green Sample");
										} else if (value != null && value.equals("-1")) {
											currReviewRow.setReference("Red Sample");
										}
									}

									if (map != null && map.containsKey("gender")) {

										String value = String.valueOf(map.get("gender"));
										if (value == null || value.equals("null"))
											value = "NA";
										currReviewRow.setGender(value);
									}

									if (map != null && map.containsKey("dlrsd")) {

										String value = String.valueOf(map.get("dlrsd"));
										// A missing or NA DLRSD queues the row's record id for the
										// sub result fallback after this loop.
										if (value == null || value.isEmpty() || value.equals("null") || value.equals("NA"))
											dlrsdRecordIds.add(currReviewRow.getRecordID());
										if (value == null || value.isEmpty() || value.equals("null"))
											value = "NA";
										currReviewRow.setDlrsd(value);
									}

									try {
										if (colmns.contains("Expected Spike-In") || colmns.contains("Observed Spike-In")
												|| colmns.contains("Spike-In Result")) {
											// The three values come from the sub result map built
											// by doJob(). A "null" text or a missing key gives NA,
											// and a row whose record has no sub result keeps its
											// spike-in unchanged.
											String[] spikeIn = new String[3];

											String currentrecordid = recordids.get(i);
											if (currentrecordid != null) {
												Map<String, String> attrsmap = recordIdRecordResultDataMap
														.get(currentrecordid);

												if (attrsmap != null) {
													Object expected = attrsmap.get("Expected Spike-In");
													Object observed = attrsmap.get("Observed Spike-In");
													Object result = attrsmap.get("Spike-In Result");

													spikeIn[0] = (expected != null && !expected.equals("null"))
															? String.valueOf(expected) : "NA";
													spikeIn[1] = (observed != null && !observed.equals("null"))
															? String.valueOf(observed) : "NA";
													spikeIn[2] = (result != null && !result.equals("null"))
															? String.valueOf(result) : "NA";

													currReviewRow.setSpikeIn(spikeIn);

												}

											}
										}

									} catch (Exception e) {

										objLogger.error(new CGHException(e));
									}

									try {

										if (colmns.contains("Spike-In Log Ratio")) {
											String spikeinlogratiostring = "";
											String logratiotootltipstring = "";
											StringBuilder expectedLogRatios = new StringBuilder();
											StringBuilder observedLogRatios = new StringBuilder();
											
											final NumberFormat format = NumberFormat.getInstance(Locale.ENGLISH);
											format.setMaximumFractionDigits(6);
											format.setMinimumFractionDigits(6);
											format.setGroupingUsed(false);

											// The array set above is read back: index 0 holds the
											// expected id, 1 the observed id and 2 the result
											// text.
											String[] spikein = currReviewRow.getSpikeIn();

											String expectedid = spikein[0];
											String observedid = spikein[1];
											String spikeinresult = spikein[2];

											Map<String, List<String>> spikeinlogratio = new LinkedHashMap<String, List<String>>();

											List<RecordSpikeInDetails> recSpikeinList = spikeinprobemap
													.get(recordids.get(i));
											if (recSpikeinList != null && !recSpikeinList.isEmpty()) {

												for (RecordSpikeInDetails rspd : recSpikeinList) {
													boolean idmatched = false;
													// For any result other than Ambiguous, the observed
													// id must equal the probe id. For Ambiguous, the
													// observed text may list several ids, so containment
													// is enough.
													if (!spikeinresult.equals("Ambiguous")) {
														idmatched = observedid.equals(rspd.getIdentifier());
													} else {
														idmatched = observedid.contains(rspd.getIdentifier());
													}

													if (rspd.getIdentifier().equals(expectedid) || idmatched) {
														List<String> currlogratiovalue = spikeinlogratio
																.get(rspd.getIdentifier());
														if (currlogratiovalue == null) {
															currlogratiovalue = new ArrayList<>();
														}
														// For the expected probe the threshold is shown as
														// ">=" followed by its value; any other matching
														// probe shows its log ratio to six decimals.
														boolean iterationstatus = expectedid != null
																? expectedid.equals(rspd.getIdentifier()) : false;
														currlogratiovalue.add(String.valueOf(
																iterationstatus ? ">=" + rspd.getThreshold()
																		: format.format(rspd.getLogRatio())));

														spikeinlogratio.put(rspd.getIdentifier(), currlogratiovalue);

														// The first pass already adds log ratios to the
														// observed text: those of all matching probes for
														// Matched, and only the expected probe's for
														// Ambiguous.
														if (spikeinresult != null && spikeinresult.equals("Matched"))
															observedLogRatios.append(format.format(rspd.getLogRatio()) + ", ");
														else if (iterationstatus && spikeinresult != null
																&& spikeinresult.equals("Ambiguous"))
															observedLogRatios.append(format.format(rspd.getLogRatio()) + ", ");
													}
												}
											}

											boolean observerd = false;

											if (spikeinlogratio.size() > 0) {
												Set<Map.Entry<String, List<String>>> set = spikeinlogratio
														.entrySet();
												Iterator<Map.Entry<String, List<String>>> itr = set.iterator();

												// The second pass adds the collected texts. The
												// expected probe's go to the expected text; the
												// observed probe's, or those of any id in a
												// comma-separated observed list, go to the observed
												// text. It also marks whether an observed value was
												// found.
												if (expectedid != null && observedid != null) {
													while (itr.hasNext()) {
														Map.Entry<String, List<String>> entry = itr.next();

														String spikeid = entry.getKey();

														List<String> slique = entry.getValue();
														for (String currlog : slique) {

															if (spikeid.equals(expectedid)) {
																expectedLogRatios.append(currlog + ", ");
																if ("Matched".equals(spikeinresult))
																	observerd = true;
															} else if (spikeid.equals(observedid)) {
																observedLogRatios.append(currlog + ", ");
																observerd = true;
															} else if (observedid.contains(",")) {
																String[] arpart = observedid.split(",");

																List<String> list = Arrays.asList(arpart);
																if (list != null && list.contains(spikeid)) {
																	observedLogRatios.append(currlog + ", ");
																	observerd = true;
																}
															}

														}
													}
												}

												String observedSpikeins = observedLogRatios.toString();
												if (observedSpikeins != null && observedSpikeins.length() > 0) {
													// The last ", " separator is cut off.
													int indx = observedSpikeins.lastIndexOf(", ");

													if (indx != -1) {
														observedSpikeins = observedSpikeins.substring(0, indx);
													}
												}

												String expectedSpikeins = expectedLogRatios.toString();
												if (expectedSpikeins != null && expectedSpikeins.length() > 0) {
													int indx = expectedSpikeins.lastIndexOf(", ");

													if (indx != -1) {
														expectedSpikeins = expectedSpikeins.substring(0, indx);
													}
												}

												// Example: expected and observed are P1, the result
												// is Matched and the log ratio is 0.45. The observed
												// text becomes "0.450000", the expected text ">="
												// plus the threshold, and the flag is set, so the
												// tooltip reads "0.450000 - Observed; >=<threshold>
												// - Expected". Without the flag, NA is appended to
												// the untrimmed observed builder, and that text also
												// becomes the shown value.
												String obs = observerd
														? observedSpikeins
														: observedLogRatios.append("NA").toString();

												logratiotootltipstring = obs + " - Observed; " + expectedSpikeins
														+ " - Expected";
												spikeinlogratiostring = observerd ? observedSpikeins
														: observedLogRatios.toString();
											}
											// When no probe matched, the shown value is NA and the
											// tooltip is empty.
											spikeinlogratiostring = (spikeinlogratiostring != null
													&& spikeinlogratiostring.isEmpty()) ? "NA" : spikeinlogratiostring;

											currReviewRow.setSpikeInLogRatiosToolTipText(logratiotootltipstring);
											currReviewRow.setSpikeInLogRatios(spikeinlogratiostring);

										}

									} catch (Exception e) {
										objLogger.error(new CGHException(e));
									}

									try {
										if (colmns.contains("Genome Build")) {

											if (genomebuildrecordMap != null) {
												currReviewRow.setGenomebuild(genomebuildrecordMap.get(recordids.get(i)));
											}

										}
									} catch (Exception e) {
										objLogger.error(new CGHException(e));
									}
									
									try {
										// The array id used here is the one just taken from the
										// query result.
										if(currReviewRow.getArrayID()!=null && importcompletemap!=null){
											currReviewRow.setImportComplete(importcompletemap.get(currReviewRow.getArrayID()));
										}
									} catch (Exception e) {
										objLogger.error(new CGHException(e));
									}
									

									// Non-fixed columns go into the table model's attribute map of
									// the array id, under the lower-cased display name; a missing
									// value becomes an empty text, not NA.
									for (String column : columnnames) {

										String sp_col_name = column.replace(" ", "_");

										if (!propertylist.contains(column)) {

											boolean propertyStatus = colStatusMap.containsKey(column)
													? colStatusMap.get(column) : false;
											String suffix = propertyStatus ? "_custom" : "";

											HashMap<String, String> attrsmap = arrayIdAttrbtMap
													.get(pllcomplist.get(i));

											if (attrsmap == null)
												attrsmap = new HashMap<String, String>();

											// Tries the lower-cased alias with its suffix first,
											// then the alias as written.
											String value = String.valueOf(map.get(sp_col_name.toLowerCase() + suffix));
											if (value == null || value.isEmpty() || value.equals("null")) {
												value = String.valueOf(map.get(sp_col_name + suffix));
												if (value == null || value.isEmpty() || value.equals("null"))
													value = "";
											}
											attrsmap.put(column.toLowerCase(), value);

											arrayIdAttrbtMap.put(pllcomplist.get(i), attrsmap);
										}
									}

									jobIdReviewRowMap.put(workflowids.get(i), currReviewRow);
								}
							}
						}
					}

				}
				
				/*
				 * Get DLRSD value from cyto_record_subresults for which
				 * DerivativeOfLogRatioSD is not present in properties of cyto_microarray
				 */
				try {
					// Falls back to DerivativeLR_Spread from the sub result of each queued record;
					// MSTUtil places the record ids into the SQL text.
					if ((dlrsdRecordIds != null && !dlrsdRecordIds.isEmpty())) {
						String sql = "select a.workflowid,b.qcmetrics #>> '"+JSONUtil.jsonKeyPath("DerivativeLR_Spread") +"' as dlrsd from cyto_records a,cyto_record_subresults b where a.recordid = b.recordid and a.recordid in "+"("+ MSTUtil.getRecordIdListInStringFormat(dlrsdRecordIds) +")";
						
						final NumberFormat intFormat = NumberFormat.getInstance(Locale.ENGLISH);
						intFormat.setMaximumFractionDigits(6);
						intFormat.setMinimumFractionDigits(6);
						intFormat.setGroupingUsed(false);
						
						NewDatabaseConnectionManager.getJDBCTemplate().query(
								sql,
								new ResultSetExtractor() {
									@Override
									public Object extractData(ResultSet resultSet)
											throws SQLException, DataAccessException {
										
										while (resultSet.next()) {
											String jobId = resultSet.getString(1);
											String dlrsdValue = resultSet.getString(2);
											// Numeric values get six decimals, e.g. 0.2 becomes
											// 0.200000. The texts NA and NaN pass unchanged, and a
											// null value is set as null.
											if (dlrsdValue != null && !dlrsdValue.equals("NA")&&!Double.isNaN(Double.parseDouble(dlrsdValue))){
												intFormat.setGroupingUsed(false);
												dlrsdValue = intFormat.format(Double.parseDouble(dlrsdValue));
											}
											// The row is found through the workflow id returned
											// with each record.
											SampleReviewRow dlrsdVal = reviewdlg.getReviewRowMap().get(jobId);
											dlrsdVal.setDlrsd(dlrsdValue);
											jobIdReviewRowMap.put(jobId, dlrsdVal);
										}
										return null;
									}
								});
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				CytoUtil.addLoggerForPerformanceMeasures(start, "Load MicroArray attributes data");

			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Fills the job columns (name, user, date, type, status, analysis method, QC status, spike-in)
	 * of every row from cyto_workflow_job and from the lists built by doJob(). The performance log
	 * line is written even when the load fails.
	 */
	public void loadWorkflowJobColumnDataFromNewDB(NewReviewUI reviewdlg) {

		final long start1 = System.currentTimeMillis();
		try {
			final ArrayList<String> mandatoryColumns = reviewdlg.getMandatoryColumns();

			List<String> workflowids = reviewdlg.getJobIdsForSampleReview();
			LinkedHashMap<String, SampleReviewRow> jobIdReviewRowMap = reviewdlg.getReviewRowMap();

			final List<Integer> recordStatusList = reviewdlg.getRecordStatusListForSampleReview();
			final Map<String, Map<String, String>> recordIdRecordResultDataSpikedRatioMap = reviewdlg
					.getRecordColumnsDataList();
			final List<String> recordIds = reviewdlg.getRecordIdsForSampleReview();

			String managementSetColName = "(";
			final List<String> selectedColumns = new ArrayList<String>();
			final List<String> specialprooties = new ArrayList<String>();
			specialprooties.add("Analysis Method");

			final Map<String, String> columnToPropMap = new LinkedHashMap<String, String>();
			columnToPropMap.put("Job Name", "name");
			columnToPropMap.put("User", "userid");
			columnToPropMap.put("Date-Time", "submission_time");
			columnToPropMap.put("Type", "workflow_type");
			columnToPropMap.put(CGHMessages.getMessage(81250), "status");

			// A blank column name is kept in the quoted list but skipped when the SQL is built.
			for (int i = 0; i < mandatoryColumns.size(); i++) {
				String column = mandatoryColumns.get(i);
				managementSetColName = managementSetColName + "'" + column + "',";

				if (!column.equals(" ")) {
					selectedColumns.add(column);
				}

			}

			if (managementSetColName.length() > 1) {
				managementSetColName = managementSetColName.substring(0, managementSetColName.length() - 1);
			}
			managementSetColName = managementSetColName + ")";

			if (!managementSetColName.equals("()")) {

				final String managementColumns = managementSetColName.substring(1, managementSetColName.length() - 1)
						.replace("'", "");

				if (workflowids != null && !workflowids.isEmpty()) {

					String managementsetqry = "select ";

					for (String column : managementColumns.split(",")) {
						if (column.equals(" ")) {
							continue;
						}

						// QC status is not a job column; it is filled from the sub result map
						// below.
						if (column.equals(CGHMessages.getMessage(83186))) {
							continue;
						}

						// Aliases turn spaces and hyphens into underscores, e.g. Date-Time becomes
						// Date_Time, which is read back as date_time.
						String columnName = column.trim().replace(" ", "_").replace("-", "_");

						// Plain job columns map through columnToPropMap; the special Analysis
						// Method column reads an upper-cased key from the other_settings JSON.
						if (!specialprooties.contains(column))
							managementsetqry = managementsetqry + columnToPropMap.get(column) + " as " + columnName
									+ ",";
						else {
							// For the column matching message 83184, the key is its underscore
							// form followed by _NAME, upper-cased.
							if (column.equals(CGHMessages.getMessage(83184))) {

								column = columnName + "_NAME";
							}

							managementsetqry = managementsetqry + "other_settings #>> '"
									+ JSONUtil.jsonKeyPath(column.toUpperCase()) + "' as " + columnName + ",";
						}

					}

					managementsetqry = managementsetqry.substring(0, managementsetqry.length() - 1);

					// The inner join unnests the same workflow id list, once per occurrence, and
					// sorts like the query in doJob(). Result row i therefore belongs to list
					// index i, as long as every listed workflow still exists in cyto_workflow_job.
					managementsetqry = managementsetqry
							+ " from cyto_workflow_job w inner join (SELECT unnest(string_to_array(?,','))) as n(id) on w.workflowid = n.id order by w.submission_time, w.workflowid";

					List<Map<String, Object>> rs = NewDatabaseConnectionManager.getJDBCTemplate().query(managementsetqry,
							new String[] { String.join(",", reviewdlg.getJobIdsForSampleReview()) },
							new ColumnMapRowMapper());
					
					for (int i = workflowids.size() - 1; i > -1; i--) {
						
						Map<String, Object> m = rs.get(i);

						SampleReviewRow currReviewRow = jobIdReviewRowMap.get(workflowids.get(i));

						for (String colmn : mandatoryColumns) {
							if (colmn.equals(" ")) {
								continue;
							}

							String sp_col_name = colmn.replace(" ", "_");

							if (currReviewRow != null) {
								// Values are read by the lower-cased column name with spaces as
								// underscores; Date-Time is read separately because its alias also
								// replaces the hyphen.
								String value = String.valueOf(m.get(sp_col_name.toLowerCase()));
								if (colmn.equalsIgnoreCase("status")) {

									// A status from the record state wins; without one, the job's
									// own status value is converted.
									String statusString = CGHUtil.getStatusForRecord(recordStatusList.get(i));
									if (statusString == null || statusString.isEmpty())
										statusString = reviewdlg.getWorkflowStateString(Integer.valueOf(value));
									currReviewRow.setStatus(statusString);

								} else if (colmn.equals("Analysis Method")) {

									currReviewRow.setAnalysisMethodName(value);
								} else if (colmn.equals("Date-Time")) {
									// The submission time becomes a CustomizeDate from its epoch
									// milliseconds; a null time leaves the date null.
									Timestamp submit_time = (Timestamp) m.get("date_time");
									CustomizeDate customizeDate = submit_time != null
											? (new CustomizeDate(submit_time.getTime())) : null;
									currReviewRow.setDate(customizeDate);
								} else if (colmn.equals("Type")) {

									// The workflow type integer becomes its display text through
									// getWftype.
									int wftype = Integer.parseInt(value);
									String typestring = getWftype(wftype);
									currReviewRow.setType(typestring);
								} else if (colmn.equals("User")) {

									currReviewRow.setUser(value);
								} else if (colmn.equals(CGHMessages.getMessage(81475))) {
									currReviewRow.setJobName(value);
								} else if (colmn.equals(CGHMessages.getMessage(83186))) {
									// Any failure, such as a record without sub results, leaves
									// the QC status empty.
									String qc = null;
									try {
										qc = String.valueOf(recordIdRecordResultDataSpikedRatioMap
												.get(recordIds.get(i)).get(CGHMessages.getMessage(83186)));
										qc = CytoUtil.getQCFlagValue(qc);
									} catch (Exception e) {
										qc = "";
									}
									currReviewRow.setQCStatus(qc);
								} else if (colmn.equals("Expected Spike-In") || (colmn.equals("Observed Spike-In"))
										|| colmn.equals("Spike-In Result")) {
									// The spike-in is set here only when the attribute load has
									// not already set it.
									if (currReviewRow.getSpikeIn() == null) {
										String[] spikeIn = new String[3];
										String expected = String.valueOf(recordIdRecordResultDataSpikedRatioMap
												.get(recordIds.get(i)).get("Expected Spike-In"));
										String observed = String.valueOf(recordIdRecordResultDataSpikedRatioMap
												.get(recordIds.get(i)).get("Observed Spike-In"));
										String result = String.valueOf(recordIdRecordResultDataSpikedRatioMap
												.get(recordIds.get(i)).get("Spike-In Result"));
										spikeIn[0] = (expected != null) ? expected : "NA";
										spikeIn[1] = (observed != null) ? observed : "NA";
										spikeIn[2] = result;
										currReviewRow.setSpikeIn(spikeIn);
									}
								}
							}
						}
					}
				}
				
				
			}

		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		CytoUtil.addLoggerForPerformanceMeasures(start1, "Load Workflow job column data");

	}

	/**
	 * Maps a workflow type code to its display text. Codes 1, 2, 4, 5 and 6 each have their own
	 * text, and every other code, such as 3 or 0, gives Manual_Reassigned.
	 */
	private String getWftype(int wftype) {
		if (wftype == 1)
			return "Automated";
		else if (wftype == 2)
			return "Manual";
		else if (wftype == 4)
			return "Single Cell Reference";
		else if (wftype == 5)
			return "Reanalyzed";

		else if (wftype == 6)
			return "Single Cell";

		else
			return "Manual_Reassigned";
	}
}
