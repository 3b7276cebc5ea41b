package com.lanrolin.nma.collector.core.report.client;

import com.lanrolin.nma.collector.core.report.INmaCollectorReportAdapter;

/**
 * 描述：定义上报客户端的接口<br>
 */
public interface INmaCollectorReportClientAdapter extends INmaCollectorReportAdapter{

}
