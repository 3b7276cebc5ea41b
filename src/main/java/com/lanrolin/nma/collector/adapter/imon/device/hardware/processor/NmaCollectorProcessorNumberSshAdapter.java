package com.lanrolin.nma.collector.adapter.imon.device.hardware.processor;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;

/**
 * Holds only a constructor and an empty main; doWatch is not overridden here.
 */
public class NmaCollectorProcessorNumberSshAdapter extends NmaCollectorAdaptorBase
{
	public NmaCollectorProcessorNumberSshAdapter(NmaCollectorMonitorCfg req)
	{
		super(req);
	}

	public static void main(String[] args)
	{
	}
}
