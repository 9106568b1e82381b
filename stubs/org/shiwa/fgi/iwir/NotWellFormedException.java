// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public class NotWellFormedException extends RuntimeException {
	public NotWellFormedException(String message) {
		super(message);
	}
}
