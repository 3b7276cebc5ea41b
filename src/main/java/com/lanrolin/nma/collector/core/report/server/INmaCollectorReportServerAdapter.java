package com.lanrolin.nma.collector.core.report.server;

import com.lanrolin.nma.collector.core.report.INmaCollectorReportAdapter;

/**
 * 上报服务的各等级的各类服务实现上报的数据接口。
 */
public interface INmaCollectorReportServerAdapter extends INmaCollectorReportAdapter {

}
