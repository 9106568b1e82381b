package fr.callalin.i3s.moteur2.exceptions;

/**
 * Launched when an input data file cannot be read into a data set.
 */
public class DataSetException extends Exception {
	/**
	 * Carries only a message; DataSet folds a parse failure's cause into it.
	 */
	public DataSetException(String message) {
		super(message);
	}
}
