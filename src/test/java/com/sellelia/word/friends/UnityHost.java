package com.sellelia.word.friends;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start example: does Unity's part and no more. Starts the game under Robolectric, then reads
 * the script named by -Dunity.script: each line "what arg1 arg2 [text]" goes in through
 * AdEventHandler.dispatch, and "wait ms" lets that much time pass on the main looper. The
 * UnityPlayer stand-in prints every message that Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void run() throws Exception {
		Game.start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.script")))) {
			String[] f = line.trim().split("\\s+", 4);
			if (f[0].isEmpty() || f[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			if (f[0].equals("wait")) {
				Game.idle(Long.parseLong(f[1]));
			} else {
				Game.send(Integer.parseInt(f[0]), Integer.parseInt(f[1]),
						Integer.parseInt(f[2]), f.length > 3 ? f[3] : null);
			}
		}
	}
}
