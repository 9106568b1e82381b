package fr.callalin.i3s.moteur2.processor;

/**
 * A processor whose work is a script.
 */
public class Beanshell extends Processor {
	/**
	 * Chosen by Workflow when the processor holds a <beanshell> element.
	 */
	public Beanshell(String name) {
		super(name);
	}
}
