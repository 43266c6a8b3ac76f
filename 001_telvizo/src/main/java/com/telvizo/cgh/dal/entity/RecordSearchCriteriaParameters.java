/*
 * An immutable value holding one search condition as four strings; none are checked or parsed
 * here, so any may be null. equals and hashCode compare all four fields null-safely, so two
 * conditions built from the same strings count as duplicates in sets and maps. toString joins the
 * fields with single spaces, for example "name iLike abc AND", and prints "null" for a missing
 * field.
 */
package com.telvizo.cgh.dal.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * One condition of an advanced record search: attribute, condition ("=", "<", ">", "iLike", ...),
 * value and the logical operator ("AND"/"OR") that joins it to the condition before.
 */
public class RecordSearchCriteriaParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String attributeName;
	private final String condition;
	private final String value;
	private final String logicalOperator;

	public RecordSearchCriteriaParameters(String attributeName, String condition, String value, String logicalOperator) {
		this.attributeName = attributeName;
		this.condition = condition;
		this.value = value;
		this.logicalOperator = logicalOperator;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getCondition() {
		return condition;
	}

	public String getValue() {
		return value;
	}

	public String getLogicalOperator() {
		return logicalOperator;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RecordSearchCriteriaParameters)) {
			return false;
		}
		RecordSearchCriteriaParameters other = (RecordSearchCriteriaParameters) o;
		// Fields are compared case-sensitively, so the logical operators "and" and "AND" make
		// different conditions.
		return Objects.equals(attributeName, other.attributeName) && Objects.equals(condition, other.condition)
				&& Objects.equals(value, other.value) && Objects.equals(logicalOperator, other.logicalOperator);
	}

	@Override
	public int hashCode() {
		return Objects.hash(attributeName, condition, value, logicalOperator);
	}

	@Override
	public String toString() {
		return attributeName + " " + condition + " " + value + " " + logicalOperator;
	}
}
