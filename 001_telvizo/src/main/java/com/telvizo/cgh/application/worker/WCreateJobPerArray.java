/*
 * Walks the wizard rows in order. For each row it first resolves the analysis methods, then
 * records a new microarray or reuses the existing one, then saves one WorkflowJob per method
 * carrying the row's names and output folders. Every saved job id and microarray id is collected
 * in newJobIds and newMicroArrayIds. On success doJob publishes the job ids; on any exception
 * removeNewRows deletes both kinds. Both lists are instance state, reset at the start of each
 * doJob.
 */
package com.telvizo.cgh.application.worker;

import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.WorkflowJob;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * The command CREATE_JOB_PER_ARRAY, run by the run-workflow wizard's Run: submits the samples of
 * the wizard (SampleParameters), one workflow job per array and analysis method, in state waiting,
 * for the analysis engine to run. A new array (FE file or image row) is recorded as a microarray
 * with its sample attributes; an array analysed again (row type 0) keeps its microarray.
 * <p>
 * Reads from the workspace: JOB_NAME (GDN to job name), SAMPLE_OUTPUT_NAME (GDN to sample output
 * folder name), WORKFLOW_JOB_NAME, WORKFLOW_JOB_DESC and the selected workflow's parameters
 * FE_OUTPUT_MODIFIED_FOLDER (&lt;output&gt;/&lt;job&gt;/Samples/) and NEW_EXPERIMENT_NAME. Leaves the
 * ids of the new jobs under NEW_WORKFLOW_ID. On a failure the jobs and microarrays it made are
 * removed again.
 */
public class WCreateJobPerArray extends Worker {

	private static final Logger objLogger = Logger.getLogger(WCreateJobPerArray.class.getName());

	/** Microarray Status codes (SampleParameters' sample statuses). */
	static final String STATUS_IMPORTING = "1";

	/**
	 * Shared singleton workspace; it supplies the inputs and receives NEW_WORKFLOW_ID.
	 */
	private final WorkSpace workSpace = WorkSpace.getInstance();

	/**
	 * Ids saved during the current run, in save order; they are what removeNewRows deletes.
	 */
	private final List<String> newJobIds = new ArrayList<String>();
	private final List<String> newMicroArrayIds = new ArrayList<String>();

	@Override
	public boolean doJob() {
		newJobIds.clear();
		newMicroArrayIds.clear();
		// Publishes an empty list first, so a run that fails or finds no samples never leaves the
		// previous run's ids in the workspace. A copy is stored so later clears of the field do
		// not change the published value.
		workSpace.set(CytoWorkspaceKeys.NEW_WORKFLOW_ID, new ArrayList<String>(newJobIds));
		try {
			SampleParameters samples = SampleParameters.getInstance();
			// Nothing has been saved yet, so no rollback is needed.
			if (samples.getLength() == 0) {
				objLogger.error("No samples to submit");
				return false;
			}
			createJobs(samples);
			workSpace.set(CytoWorkspaceKeys.NEW_WORKFLOW_ID, new ArrayList<String>(newJobIds));
			objLogger.info(newJobIds.size() + " workflow jobs submitted: " + newJobIds);
			return true;
		} catch (Exception e) {
			objLogger.error("The jobs could not be submitted", e);
			// Deletes everything saved by earlier rows of this run, so a failure midway leaves no
			// partial submission.
			removeNewRows();
			return false;
		}
	}

	private void createJobs(SampleParameters samples) throws Exception {
		// The per-GDN maps may be null or lack a row's GDN; the lookups below then fall back to
		// the default job name or the GDN itself.
		Map<?, ?> jobNames = (Map<?, ?>) workSpace.get(CytoWorkspaceKeys.JOB_NAME);
		Map<?, ?> outputNames = (Map<?, ?>) workSpace.get(CytoWorkspaceKeys.SAMPLE_OUTPUT_NAME);
		String defaultJobName = (String) workSpace.get(CytoWorkspaceKeys.WORKFLOW_JOB_NAME);
		String description = (String) workSpace.get(CytoWorkspaceKeys.WORKFLOW_JOB_DESC);
		String outputFolder = CGHUtil.getParameterValueofCurrentWorkflow("FE_OUTPUT_MODIFIED_FOLDER");
		// A null or blank value, or one beginning with "null", counts as unset.
		if (outputFolder == null || outputFolder.trim().isEmpty() || outputFolder.startsWith("null")) {
			// no FE output path in the workflow: the workflow output directory
			outputFolder = CGHUtil.getFEOutputPath(defaultJobName, true);
		}
		File samplesFolder = new File(outputFolder);
		String experiment = CGHUtil.getParameterValueofCurrentWorkflow("NEW_EXPERIMENT_NAME");
		String owner = AbstractPersistenceType.getInstance().getOwnerId();
		// Loaded once per run; saveMicroArray copies only the sample values whose key appears in
		// this set.
		Set<String> attributeNames = new HashSet<String>(NewDatabaseConnectionManager.getJDBCTemplate()
				.queryForList("select name from cyto_microarray_attributes", String.class));
		// Rows of type 0 take these ids in turn. Example: with ids A and B and three type-0 rows,
		// they get A, B, then the third row's own array id.
		String[] reanalyzedIds = CGHUtil.convertPipeSeperatedStringToStringArray(samples.getOtherValuesByType(0,
				"WF_INPUT_ARRAYS"));
		int reanalyzed = 0;

		for (int row = 0; row < samples.getLength(); row++) {
			String gdn = samples.getGlobalDisplayNameById(row);
			// Methods are resolved before the microarray is saved, so an unknown method aborts
			// before this row records anything.
			List<Workflow> methods = getMethods(samples.getAnalysisMethod(row), gdn);
			String microArrayId;
			// A null type counts as a new array.
			boolean again = samples.getType(row) != null && samples.getType(row).intValue() == 0;
			if (again) {
				microArrayId = reanalyzedIds != null && reanalyzed < reanalyzedIds.length ? reanalyzedIds[reanalyzed]
						: samples.getArrayId(row);
				reanalyzed++;
			} else {
				microArrayId = saveMicroArray(samples, row, attributeNames);
			}
			String jobName = jobNames != null && jobNames.get(gdn) != null ? jobNames.get(gdn).toString() : defaultJobName;
			String outputName = outputNames != null && outputNames.get(gdn) != null ? outputNames.get(gdn).toString() : gdn;
			for (Workflow method : methods) {
				// The id is the prefix plus the 32 hex digits of a random UUID without hyphens;
				// one job is made per method, all sharing the row's microarray.
				WorkflowJob job = new WorkflowJob("WorkflowJob" + UUID.randomUUID().toString().replace("-", ""), jobName);
				job.setMicroArrayId(microArrayId);
				job.setStatus(WorkflowJob.STATUS_WAITING);
				job.setSubmissionTime(new Date());
				job.setUserId(owner);
				// Reanalysed rows get 5 and new arrays get 2.
				job.setWorkflowType(again ? 5 : 2);
				job.getOtherSettings().put("ANALYSIS_METHOD_ID", method.getId());
				job.getOtherSettings().put("ANALYSIS_METHOD_NAME", method.getName());
				job.getOtherSettings().put("expName", experiment);
				job.getOtherSettings().put("DESIGN_ID", samples.getDesignFile(row));
				job.getOtherSettings().put("JOB_DESCRIPTION", description);
				job.getProperties().put("GLOBAL_DISPLAY_NAME", gdn);
				job.getProperties().put("SAMPLE_OUTPUT_DIR", outputName);
				job.getProperties().put("Green Sample", samples.getGreenSample(row));
				job.getProperties().put("Red Sample", samples.getRedSample(row));
				job.getProperties().put("FE_OUTPUT_MODIFIED_FOLDER", outputFolder);
				// <output>/<job folder>/Samples/: the folders the review finds the reports in
				job.getProperties().put("JOB_OUTPUT_DIR", samplesFolder.getParentFile().getParent());
				job.getProperties().put("JOB_OUTPUT_FOLDER_NAME", samplesFolder.getParentFile().getName());
				job.save();
				// The id is added only after save returns, so rollback deletes only jobs that were
				// actually stored.
				newJobIds.add(job.getJobId());
			}
		}
	}

	/** The analysis methods of the row (names joined with "; "); an exception when it has none or one is unknown. */
	private List<Workflow> getMethods(String names, String gdn) {
		List<Workflow> methods = new ArrayList<Workflow>();
		if (names != null) {
			// Empty pieces are skipped; e.g. "CNV;;LOH" yields two lookups.
			for (String name : names.split(";")) {
				if (name.trim().isEmpty()) {
					continue;
				}
				Workflow method = CGHUtil.getWorkflow(name);
				if (method == null) {
					// The exception propagates out of createJobs, so doJob rolls back the rows
					// already saved.
					throw new IllegalStateException("Unknown analysis method " + name + " of " + gdn);
				}
				methods.add(method);
			}
		}
		if (methods.isEmpty()) {
			// Covers a null string and one made only of separators or blanks.
			throw new IllegalStateException("No analysis method for " + gdn);
		}
		return methods;
	}

	/** Records the row's array as a new microarray with its sample attributes; returns its id. */
	private String saveMicroArray(SampleParameters samples, int row, Set<String> attributeNames) throws Exception {
		String gdn = samples.getGlobalDisplayNameById(row);
		// The id is the prefix plus 32 hex digits; the GDN and design file go to the constructor.
		MicroArray array = new MicroArray("MicroArray" + UUID.randomUUID().toString().replace("-", ""), gdn,
				samples.getDesignFile(row));
		Map<?, ?> other = samples.getOtherValues(row);
		if (other != null) {
			// the sample attributes described in step 2 (not the workflow parameters kept by the row)
			for (Map.Entry<?, ?> value : other.entrySet()) {
				// Only keys listed in cyto_microarray_attributes with non-null values are copied;
				// workflow parameters kept in the same map are left out.
				if (value.getValue() != null && attributeNames.contains(String.valueOf(value.getKey()))) {
					array.setAttribute(String.valueOf(value.getKey()), value.getValue().toString());
				}
			}
		}
		// The fixed attributes are set after the copied ones, so they override any copied value of
		// the same name.
		array.setAttribute(MicroArray.GLOBAL_DISPLAY_NAME, gdn);
		array.setAttribute(MicroArray.ARRAY_ID, samples.getArrayId(row));
		// The row's array id is stored as both the array id and the barcode.
		array.setAttribute(MicroArray.BARCODE, samples.getArrayId(row));
		array.setAttribute("Polarity", String.valueOf(samples.getPolarity(row)));
		array.setAttribute("Reference", samples.getReference(row));
		array.setAttribute("Green Sample", samples.getGreenSample(row));
		array.setAttribute("Red Sample", samples.getRedSample(row));
		array.setAttribute("Gender", samples.getGender(row));
		array.setAttribute("Genome Build", samples.getGenomeBuild(row));
		array.setAttribute("Image Name", samples.getImageName(row));
		array.setAttribute("Image Note", samples.getImageNote(row));
		array.setAttribute("File Path", samples.getFilePath(row));
		array.setAttribute("Status", STATUS_IMPORTING);
		array.setImportComplete(false);
		// The id is recorded only after setValue returns, so a failed save is not part of the
		// rollback.
		PersistenceManager.getReference().setValue("MicroArray", array.getId(), "", array, null);
		newMicroArrayIds.add(array.getId());
		return array.getId();
	}

	/** Removes the jobs and microarrays this run made. */
	private void removeNewRows() {
		// Each delete has its own try, so one failure is logged and the remaining deletes are
		// still attempted; job ids are deleted under the type name "WorkflowStatus".
		for (String jobId : newJobIds) {
			try {
				PersistenceManager.getReference().delete("WorkflowStatus", jobId);
			} catch (Exception e) {
				objLogger.error("Could not remove the job " + jobId, e);
			}
		}
		for (String id : newMicroArrayIds) {
			try {
				PersistenceManager.getReference().delete("MicroArray", id);
			} catch (Exception e) {
				objLogger.error("Could not remove the microarray " + id, e);
			}
		}
		newJobIds.clear();
		newMicroArrayIds.clear();
		// The workspace ends with an empty list, matching the cleared state.
		workSpace.set(CytoWorkspaceKeys.NEW_WORKFLOW_ID, new ArrayList<String>());
	}
}
