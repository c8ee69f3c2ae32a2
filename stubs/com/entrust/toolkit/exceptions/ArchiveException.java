// Stand-in for the Entrust toolkit's ArchiveException: the input is not a signed archive.
package com.entrust.toolkit.exceptions;

import java.io.IOException;

public class ArchiveException extends IOException {
	
	public ArchiveException(String message) {
		super(message);
	}
}
