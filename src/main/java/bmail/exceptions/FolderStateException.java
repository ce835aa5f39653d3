/*
 * Signals a folder in the wrong open or closed state, and each name ends with the state expected,
 * NOT_CLOSED or NOT_OPENED. Codes run from 1 to 15, but no constant has 11 or 14, and the message
 * fetch codes reuse deletion numbers.
 */
package bmail.exceptions;

public class FolderStateException extends BMailException {

    // specified error codes in case of folder state exception

    public static final int MESSAGE_DELETION_FOLDER_OPEN_NOT_CLOSED = 1;
    public static final int MESSAGE_DELETION_MESSAGE_GET_NOT_OPENED = 2;
    public static final int MESSAGE_DELETION_FOLDER_EXPUNGE_NOT_OPENED = 3;
    public static final int MESSAGE_DELETION_FOLDER_CLOSE_NOT_OPENED = 4;
    public static final int FOLDER_DELETION_FOLDER_DELETE = 5;
    public static final int FOLDER_RENAME_FOLDER_RENAME = 6;
    public static final int HEADERS_GET_POP3_FOLDER_OPEN_NOT_CLOSED = 7;
    public static final int HEADERS_GET_POP3_MESSAGE_GET_NOT_OPENED = 8;
    public static final int HEADERS_GET_POP3_MESSAGE_GET_NOT_OPENED_CHECK = 9;
    public static final int HEADERS_GET_POP3_FOLDER_CLOSE_NOT_OPENED = 10;
    public static final int HEADERS_GET_IMAP_MESSAGE_GET_NOT_OPENED = 12;
    public static final int HEADERS_GET_IMAP_MESSAGE_GET_NOT_OPENED_CHECK = 13;
    public static final int MESSAGE_GET_FOLDER_OPEN_NOT_CLOSED = 15;

    /**
     * Message fetch shares codes 2 and 4 with message deletion, so these codes identify the state
     * problem rather than the operation.
     */
    public static final int MESSAGE_GET_MESSAGE_GET_NOT_OPENED = MESSAGE_DELETION_MESSAGE_GET_NOT_OPENED;
    public static final int MESSAGE_GET_FOLDER_CLOSE_NOT_OPENED = MESSAGE_DELETION_FOLDER_CLOSE_NOT_OPENED;

    public FolderStateException(String message, Exception cause, int type) {
        super(message,cause,type);
    }

 
}
