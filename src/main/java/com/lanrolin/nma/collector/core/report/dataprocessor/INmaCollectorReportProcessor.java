package com.lanrolin.nma.collector.core.report.dataprocessor;

/**
 * 上报数据处理类的标记接口<br>
 */
public interface INmaCollectorReportProcessor{
}
