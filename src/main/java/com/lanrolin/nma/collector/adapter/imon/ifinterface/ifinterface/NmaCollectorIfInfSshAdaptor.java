/*
 * Builds the interface rows from /proc/net/dev read over SSH, with a new login for each poll. Only
 * the name and four counters are filled. Status, index and speed are set to "", so run() reports
 * each interface as unknown.
 */
package com.lanrolin.nma.collector.adapter.imon.ifinterface.ifinterface;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.device.software.NmaCollectorSoftwareSshDO;

public class NmaCollectorIfInfSshAdaptor extends NmaCollectorIfInfAdaptor
{

	public NmaCollectorIfInfSshAdaptor(NmaCollectorMonitorCfg cfgParam)
	{
		super(cfgParam);
	}

    
	//获取接口信息 ，SSH编程实现
    @Override
    protected String[][] getIfList()
	{
    	NmaCollectorSoftwareSshDO ssh = new NmaCollectorSoftwareSshDO(cfgParam.getIp_addr(), cfgParam.getSsh_port(), cfgParam.getUser_name(), cfgParam.getPassword());
		if ( !ssh.open() )
		{
    			value.put("DESCRIBE", "fail to open ssh(" + cfgParam.getIp_addr() + ":" + cfgParam.getSsh_port() + ")");
			return null;
		}

		String retStr = ssh.execCmd("/bin/cat"+" "+"/proc/net/dev");
		ssh.close();
		
		if ( retStr == null || retStr.length() <= 0 )
			return null;

		String[] rowArr = retStr.split("\r\n");
		// The first two lines of the file are headers; the 23 columns match the positions run()
		// reads.
		String[][] ret = new String[rowArr.length-2][23];
		for (int i=2;i<rowArr.length;i++)
		{
			String[] itemArr = rowArr[i].split(":");
			if ( itemArr.length < 2 )
				continue;
			// Collapsing the spaces lets split(" ") return the counters in order. The first,
			// third, ninth and eleventh counters feed columns 10, 14, 16 and 20.
			itemArr[1] = itemArr[1].trim().replaceAll("  *", " ");
			
			String[] subItemArr = itemArr[1].split(" ");
			
	    	ret[i-2][8] = "";
	    	// Column 1 is set to "" so that run() keeps the row; lines without ':' leave it null
	    	// and run() skips them. When PARAM_INDEX is set, no row matches.
	    	ret[i-2][1] = "";
	    	ret[i-2][5] = "";
	    	ret[i-2][10] = subItemArr[0];
	    	ret[i-2][16] = subItemArr[8];
	    	ret[i-2][14] = subItemArr[2];
	    	ret[i-2][20] = subItemArr[10];
	    	ret[i-2][6] = "";
	    	ret[i-2][2] = itemArr[0].trim();
		}
	
		return ret;
	}
	
}
