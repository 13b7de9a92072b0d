/*
 * getGenerateId builds seven digits: a per-process counter taken modulo 1000 and padded to three
 * digits, followed by a random number below 10000 padded to four.
 */
package com.vallelor.carwasher.bridge.utils;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生成文件名用的唯一编号
 * 
 * Put after SystemTime.getDate(): a counter of this process and a random part, so two names made
 * in the same millisecond, or by two runs of the app, still differ.
 */
public class GenerateID {

	private static final AtomicInteger counter = new AtomicInteger(0);

	private static final Random random = new Random();

	public static String getGenerateId() {
		// For example, the 7th call with random 42 gives 0070042; the 1000th call wraps to 000 and
		// the 1001st gives 001.
		int count = counter.incrementAndGet() % 1000;
		int rand;
		// Locked so that threads draw their random parts one at a time.
		synchronized (random) {
			rand = random.nextInt(10000);
		}
		return String.format("%03d%04d", count, rand);
	}
}
