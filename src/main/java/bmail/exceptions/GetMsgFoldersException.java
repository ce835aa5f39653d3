/*
 * Folder listing failure. Codes 0 and 1 say the store was not connected, for POP3 and IMAP
 * separately; 2 to 5 cover getting and listing the default folder and the namespaces.
 */
package bmail.exceptions;

public class GetMsgFoldersException extends BMailException {

    // specified error codes in case of folder list exception
    public static final int STORE_NOT_CONNECTED_POP3 = 0;
    public static final int STORE_NOT_CONNECTED_IMAP = 1;
    public static final int MESSAGING_ERROR_DEFAULT_FOLDER_GET = 2;
    public static final int MESSAGING_ERROR_DEFAULT_FOLDER_LIST = 3;
    public static final int MESSAGING_ERROR_NAMESPACE_GET = 4;
    public static final int MESSAGING_ERROR_NAMESPACE_LIST = 5;

    public GetMsgFoldersException(String message, Exception cause, int type) {
        super(message,cause,type);
    }

  

}
