/*
 * Yields instants 100 ms apart from a start point held in one Calendar; each next() call moves
 * that shared point forward, and setBeginTime() restarts it.
 */
package com.lanrolin.nma.collector.common.timer;

import java.util.Calendar;
import java.util.Date;

public class  
	NmaCollectorTimeIterator
{
	private final Calendar	calendar = Calendar.getInstance();
	
	public NmaCollectorTimeIterator(Date begin)
	{
		setBeginTime(begin);
	}
	
	public NmaCollectorTimeIterator(int hour, int minute, int second)
	{
		 this(hour, minute, second, new Date());
	}
	
	public NmaCollectorTimeIterator(int hour, int minute, int second, Date begin)
	{
		calendar.setTime(begin);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		
		Date time = calendar.getTime();
		// When the set time of day on begin's date is at or after begin, the start moves back a
		// day. For example, a begin of 10:00 with 12:00:00 starts from 12:00 on the day before.
		if( !time.before(begin) )
			calendar.add(Calendar.DAY_OF_MONTH, -1);
	}
	
	public void 
	setBeginTime(Date begin)
	{
		if (begin == null)
			begin = new Date();
		calendar.setTime(begin);
	}
	
	public Date next()
	{
		// advances the iterator by 100 milliseconds
		calendar.add(Calendar.MILLISECOND, 100);
		return calendar.getTime();
	}
}
