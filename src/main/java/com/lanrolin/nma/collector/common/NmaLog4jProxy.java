/*
 * Wraps a log4j Logger behind info, debug, error and warn methods, each falling back to standard
 * output when the logger is null.
 */
package com.lanrolin.nma.collector.common;

import org.apache.log4j.Logger;

public class NmaLog4jProxy 
{
	private Logger logger;
	
	/**
	 * Without a name, the logger is named after this proxy class itself.
	 */
	public NmaLog4jProxy()
	{
		setLogName( getClass().getName() );
	}
	
	public NmaLog4jProxy(String name)
	{
		setLogName( name );
	}
	
	public void setLogName(String name)
	{	
		logger = Logger.getLogger(name);
	}
	
	public void info(Object info)
	{
		if (logger == null)
		{
			System.out.println(info);
		}
		else
			logger.info(info);
	}
	
	public void debug(Object debug)
	{
		if (logger == null)
		{
			System.out.println(debug);
		}
		else
		{
			// The isDebugEnabled check skips the log4j call when debug output is off.
			if (logger.isDebugEnabled()) logger.debug(debug);
		}
	}

	public void error(Object error)
	{
		if (logger == null)
		{
			System.out.println(error);
		}
		else
			logger.error(error);
	}

	public void warn(Object warn)
	{
		if (logger == null)
		{
			System.out.println(warn);
		}
		else
			logger.warn(warn);
	}

}
