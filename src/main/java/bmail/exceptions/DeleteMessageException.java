/*
 * Message deletion failure. Codes 1 to 7 each name one step: store check, folder lookup, folder
 * open, message fetch, setting the delete flag, expunge and close. Codes 8 to 10 cover unsupported
 * flags, an out-of-range id and a read-only folder.
 */
package bmail.exceptions;

public class DeleteMessageException extends BMailException {

    // specified error codes in case of message deletion exception
    public static final int STORE_NOT_CONNECTED = 1;
    public static final int MESSAGING_ERROR_FOLDER_GET = 2;
    public static final int MESSAGING_ERROR_FOLDER_OPEN = 3;
    public static final int MESSAGING_ERROR_MESSAGE_GET = 4;
    public static final int MESSAGING_ERROR_MESSAGE_SET_DELETION = 5;
    public static final int MESSAGING_ERROR_FOLDER_EXPUNGE = 6;
    public static final int MESSAGING_ERROR_FOLDER_CLOSE = 7;
    public static final int MESSAGE_FLAGMOD_NOTSUPPORTED = 8;
    public static final int MESSAGE_ID_OUTOFBOUND = 9;
    public static final int MESSAGE_FOLDER_READONLY = 10;
    



    public DeleteMessageException(String message, Exception cause, int type) {
        super(message,cause,type);
    }
}
