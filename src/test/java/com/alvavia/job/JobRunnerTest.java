package com.alvavia.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.quartz.JobExecutionContext;

/** The Quartz job runner: a job added with a cron expression fires with its parameters and is listed with its fire count. */
public class JobRunnerTest {

	/**
	 * The count of two requires at least two fires. The cron "* * * * * ?" fires every second, so
	 * two fires fit within the five-second wait.
	 */
	static final CountDownLatch FIRED = new CountDownLatch(2);
	/**
	 * Static because only the class name is handed to the runner, so the test never holds the
	 * instance that runs.
	 */
	static String[] received;

	public static class CountingJob extends abstractJob {
		public void execute(String[] parameters, JobExecutionContext ctx) {
			received = parameters;
			FIRED.countDown();
		}
		public void stop() {}
		public void pause() {}
		public void resume() {}
	}

	@Test
	public void addedJobFiresOnItsCronWithItsParameters() throws Exception {
		JobRunner runner = JobRunner.getInstance();
		runner.addJob(new JobVo("countJob", "jobGroup1", new String[] { "p1", "p2" },
				CountingJob.class.getName(), "countTrigger", "countTriggerGroup", "* * * * * ?"));
		try {
			assertTrue(FIRED.await(5, TimeUnit.SECONDS));
			assertArrayEquals(new String[] { "p1", "p2" }, received);
			// the table's jobFireTimes: the trigger listener's count, kept between fires
			Pattern fireTimes = Pattern.compile(">countJob</th>(<th scope=\"col\">[^<]*</th>){3}<th scope=\"col\">([0-9]+)</th>");
			int fired = 0;
			// The table's count can lag behind the latch. The test polls up to 50 times at 100 ms,
			// about five seconds.
			for (int i = 0; i < 50 && fired < 2; i++) {
				Matcher row = fireTimes.matcher(runner.getTaskRunInf(""));
				assertTrue(row.find());
				fired = Integer.parseInt(row.group(2));
				Thread.sleep(100);
			}
			assertTrue(fired >= 2);
		} finally {
			// Stopped in finally so the every-second trigger does not keep firing after the test.
			runner.stop();
		}
	}
}
