/*
 * Package-private unchecked exception that only passes a message to IllegalArgumentException.
 */
package cn.bratavel.fastapi.util;

class InvalidBase64CharacterException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	InvalidBase64CharacterException(String message) {
        super(message);
    }
}
