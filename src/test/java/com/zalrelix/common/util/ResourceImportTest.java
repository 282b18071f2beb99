/*
 * Runs the test-type import on a worker thread with a path that doesn't exist and expects it to
 * return false. A RuntimeException is caught into the same slot, so the assertion fails showing it
 * instead of the thread dying unseen.
 */
package com.zalrelix.common.util;

import static org.junit.Assert.assertEquals;

import com.zalrelix.common.db.WeCareTestTypeDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceImportTest {
	/** "sync resources" imports WeCareTestType.xls on a worker thread: a missing file fails the import, not the thread. */
	@Test
	public void missingTestTypeFileFailsImportOnWorkerThread() throws Exception {
		final WeCareTestTypeDBHelper helper = new WeCareTestTypeDBHelper(RuntimeEnvironment.getApplication());
		final Object[] result = new Object[1];
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					result[0] = helper.importWeCareTestTypeDB("/nonexistent/WeCareTestType.xls");
				} catch (RuntimeException e) {
					result[0] = e;
				}
			}
		});
		worker.start();
		// join waits for the worker and also makes its write to result[0] visible to this thread.
		worker.join();
		assertEquals(false, result[0]);
	}
}
