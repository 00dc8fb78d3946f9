/*
 * Walks the app from its launcher through each activity it starts, up to the "screens" property
 * (default 8), printing each screen's shown views and drawing it to a PNG; the walk stops when no
 * activity is started or one fails to start.
 */
package com.brisaro.host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app from its launcher, each screen printed and drawn under target/screens. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		for (int screen = 1; screen <= Integer.getInteger("screens", 8); screen++) {
			String name = host.activity == null ? "launcher" : "the activity " + host.activity.getClass().getName() + " started";
			try {
				if (!host.next()) {
					break;
				}
			} catch (Throwable e) {
				System.out.println("== cannot start " + name + ":");
				e.printStackTrace(System.out);
				break;
			}
			host.run(Long.getLong("settle", 5000));
			System.out.print(host.describe());
			// %02d keeps the files in start order: the third screen gives 03- followed by its
			// class name.
			System.out.println("   picture: " + host.screenshot(String.format("%02d-%s", screen, host.activity.getClass().getSimpleName())));
			host.waitForNext(Long.getLong("wait", 8000));
		}
	}
}
