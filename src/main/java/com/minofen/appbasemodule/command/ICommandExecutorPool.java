/*
 * Declares a nested enum of four pool lifecycle states: INIT, START, STOP and SUSPEND.
 */
package com.minofen.appbasemodule.command;

public interface ICommandExecutorPool {

	public static enum PoolState {
		INIT, START, STOP, SUSPEND
	};

}
