/*
 * Contract for turning a collector's raw output object into a Hashtable, guided by a parser
 * configuration element.
 */
package com.lanrolin.nma.collector.adapter.parsercustom.out;

import com.lanrolin.nma.collector.common.NmaElementParser;

import java.util.Hashtable;

public interface INmaCollectorParserCustom {
	public Hashtable doParse(Object outObject, NmaElementParser parser);
}
