/*
 * Declares one operation that takes a string, a parsed element, a Hashtable and a base data
 * object, and returns an int status.
 */
package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorBaseDO;
import com.lanrolin.nma.collector.common.NmaElementParser;

import java.util.Hashtable;

public abstract interface INmaCollectorSOCustom
{
  public abstract int doOperation(String paramString, NmaElementParser paramNmaElementParser, Hashtable paramHashtable, NmaCollectorBaseDO paramNmaCollectorBaseDO);
}
