/*
 * Runnable bound to one ABVar; setVariable must come before run, which passes that variable to
 * onNewValue.
 */
package com.bridador.callbacks;

import com.bridador.ABVar;

public abstract class VariableCallback<T> implements Runnable{
	
	private ABVar<T> variable;
	
	public void setVariable(ABVar<T> newVariable){
		variable = newVariable;
	}

	public void run() {
		onNewValue(variable);
	}

	public ABVar getVariable(){
		return variable;
	}
	
	public abstract void onNewValue(ABVar<T> variable);
}
