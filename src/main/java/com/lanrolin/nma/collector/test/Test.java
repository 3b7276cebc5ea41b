/*
 * Declares an entry point whose main method does nothing.
 */
package com.lanrolin.nma.collector.test;

public class Test {

	public static void main(String[] args) {
	}

}
