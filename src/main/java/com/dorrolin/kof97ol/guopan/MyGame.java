/*
 * Concrete game activity that adds nothing to GameAppImpl.
 */
package com.dorrolin.kof97ol.guopan;

public class MyGame extends GameAppImpl {

	public MyGame() {
		super();
	}
}
