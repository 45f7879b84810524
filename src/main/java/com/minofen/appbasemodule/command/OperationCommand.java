/*
 * Declares an abstract Runnable base with a nested enum of four command states.
 */
package com.minofen.appbasemodule.command;

abstract class OperationCommand implements Runnable {

	public static enum CommandState {
		NORMAL, SUSPEND, CANCEL, EXECUTING
	};

}
