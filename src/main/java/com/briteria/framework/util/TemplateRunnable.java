/*
 * Wraps one value of type E so that run() hands it to the subclass's process.
 */
package com.briteria.framework.util;

public abstract class TemplateRunnable<E> implements Runnable {

	E task;
	
	public TemplateRunnable(E task) {
		super();
		this.task = task;
	}

	@Override
	public void run() {
		process(task);
	}

	protected abstract void process(E task);
}
