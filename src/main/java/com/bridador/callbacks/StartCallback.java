/*
 * Runnable that carries a success flag, true unless setSuccess changes it, and hands that flag to
 * onHandle when run.
 */
package com.bridador.callbacks;

public abstract class StartCallback implements Runnable {
	
	private boolean success = true;
	

    public final void setSuccess(boolean success)
    {
        this.success = success;
    }


	/**
	 * Passes the stored success flag to onHandle.
	 */
    public final void run() {
    	onHandle(success);
	}

	public abstract void onHandle(boolean success);
}
