package com.telvizo.cgh.dal.entity;

/**
 * One entry of the log of changes to the sample attribute mapping template: which setting got
 * which attribute, when and by whom.
 */
public class SAFMappingsTemplateLog extends AttributesLog {
}
