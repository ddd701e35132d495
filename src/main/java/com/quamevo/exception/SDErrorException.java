/*
 * Checked exception carrying only a message. FileDownloader's constructor throws it when the free
 * SD space is smaller than the file.
 */
package com.quamevo.exception;

/**
 * SD卡剩余空间不足
 */
public class SDErrorException extends Exception {

	private static final long serialVersionUID = 2510445163716239671L;

	public SDErrorException(String message) {
		super(message);
	}
}
