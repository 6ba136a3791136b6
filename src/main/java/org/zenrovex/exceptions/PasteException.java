/*
 * Checked exception that carries an optional message and adds no other state.
 */
package org.zenrovex.exceptions;

public class PasteException extends Exception {

	private static final long serialVersionUID = -4230960075582953775L;

	public PasteException() {
		super();
	}
	
	public PasteException(String str) {
		super(str);
	}
	
}
