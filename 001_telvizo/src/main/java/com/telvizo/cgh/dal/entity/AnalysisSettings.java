/*
 * An immutable pair of strings: both fields are final and set once in the constructor;
 * serialVersionUID is fixed at 1 for serialization.
 */
package com.telvizo.cgh.dal.entity;

import java.io.Serializable;

/**
 * The analysis settings a record was produced with: the analysis method (workflow) id and name.
 */
public class AnalysisSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String methodId;
	private final String methodName;

	public AnalysisSettings(String methodId, String methodName) {
		this.methodId = methodId;
		this.methodName = methodName;
	}

	public String getMethodId() {
		return methodId;
	}

	public String getMethodName() {
		return methodName;
	}
}
