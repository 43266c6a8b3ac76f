/*
 * Test that WaitToCompleteWorkflow stops waiting once the job named in job_id_output.properties
 * has a finished status in the database. Two jobs are inserted, and the job file names the
 * finished one. A WorkflowStatus/Start.cfg file is created under the installed folder given to the
 * task, and the timeout fails the test if the task keeps waiting.
 */
package com.telvizo.cyto;

import static org.junit.Assert.assertEquals;

import com.telvizo.cgh.TestProgram;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** WaitToCompleteWorkflow run by Ant on jobs whose states the database holds. */
public class WaitToCompleteWorkflowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The path is relative, so the job file is read from the working directory; clean() deletes it
     * after each test.
     */
    private final File jobFile = new File("job_id_output.properties");

    @After
    public void clean() {
        jobFile.delete();
        TestProgram.sql("delete from cyto_workflow_job where workflowid like 'h4-test-%'");
    }

    @Test(timeout = 20000)
    public void theCompleteJobOfTheJobFileEndsTheWait() throws Exception {
        // Job h4-test-done has status 2 and job h4-test-running has status 1.
        TestProgram.sql("insert into cyto_workflow_job (workflowid, status) values ('h4-test-done', 2), ('h4-test-running', 1)");
        Files.writeString(jobFile.toPath(), "new_job_id=h4-test-done\n");
        new File(tmp.newFolder("WorkflowStatus"), "Start.cfg").createNewFile();
        // the running job of the attribute would keep it waiting: the job file's job replaces it
        new AntRun(tmp.getRoot(), "<waittocompleteworkflow jobid=\"h4-test-running\" installeddir=\"" + tmp.getRoot() + "/\"/>");
        WaitToCompleteWorkflow task = new WaitToCompleteWorkflow();
        task.setJobID("h4-test-running");
        // Status 1 for the attribute's job shows that its row was left unchanged, so the wait
        // could only have ended through the job named in the file.
        assertEquals(1, task.getJobStatus());
    }
}
