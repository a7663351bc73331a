/*
 * Inflates every layout resource listed as a field of the generated R.layout class against the
 * application context. It fails with the layout's name on the first one that throws.
 */
package com.dev.beautydiary;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** Every layout inflates. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Field[] layouts = R.layout.class.getFields();
		assertTrue(layouts.length > 0);
		for (Field field : layouts) {
			try {
				// The resource id is read from the static field. A detached FrameLayout parent
				// with attach false gives the root its layout params without adding it anywhere.
				LayoutInflater.from(app).inflate(field.getInt(null), new FrameLayout(app), false);
			} catch (Throwable e) {
				e.printStackTrace();
				fail("R.layout." + field.getName() + ": " + e);
			}
		}
	}
}
