package com.alvavia.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.JobExecutionContext;

/** The Quartz job runner: a job added with a cron expression fires with its parameters and is listed. */
public class JobRunnerTest {

	static final CountDownLatch FIRED = new CountDownLatch(2);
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
			assertTrue(runner.getTaskRunInf("").contains(">countJob<"));
		} finally {
			runner.stop();
		}
	}
}
