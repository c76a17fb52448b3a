/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.message;

public class HiETFFactory {
	public static HiETF createETF() {
		return new HiETF();
	}
}
