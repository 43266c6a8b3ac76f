/*
 * Keeps a per-job map of status values in one serialized file. The map is read whole on every
 * getValue and rewritten whole on every setValue. All file work goes through SerializationUtil
 * under the WORKFLOW_STATUS kind, and every I/O or class failure comes out as a CGHException.
 */
package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The status a running workflow job keeps on disk next to its kill request (see
 * SerializationUtil.WORKFLOW_STATUS): a map from key to value per job, in the file "status".
 */
public class SerializedWorkflowStatusDAO implements CghDAO {

    private static final String STATUS_FILE = "status";

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> read(String jobId) throws CGHException {
        try {
            Object status = SerializationUtil.deserialize(SerializationUtil.WORKFLOW_STATUS, jobId, STATUS_FILE);
            // No file, or a file holding anything but a HashMap, gives an empty map, which the
            // next setValue writes over.
            return status instanceof HashMap ? (HashMap<String, Object>) status : new HashMap<String, Object>();
        } catch (IOException | ClassNotFoundException e) {
            throw new CGHException(e);
        }
    }

    @Override
    public Object getValue(String jobId, String key, Object arg) throws CGHException {
        return read(jobId).get(key);
    }

    /** Keeps a serializable value (or forgets the key when the value is null). */
    @Override
    public synchronized void setValue(String jobId, String key, Object value) throws CGHException {
        // Read, change and write back the whole map. This is synchronized, so two setValue calls
        // on this object cannot drop each other's keys.
        HashMap<String, Object> status = read(jobId);
        if (value == null) {
            status.remove(key);
        } else {
            status.put(key, value);
        }
        try {
            // A value that cannot be serialized makes writeObject fail with an IOException,
            // reported as CGHException.
            SerializationUtil.serialize(SerializationUtil.WORKFLOW_STATUS, jobId, STATUS_FILE, (Serializable) status);
        } catch (IOException e) {
            throw new CGHException(e);
        }
    }

    /** Deletes the job's status files, its kill request among them. */
    @Override
    public void delete(String jobId) throws CGHException {
        // Removes the whole job folder; a file left behind makes this throw.
        if (!SerializationUtil.delete(SerializationUtil.WORKFLOW_STATUS, jobId)) {
            throw new CGHException(new IOException("could not delete the status files of job " + jobId));
        }
    }
}
