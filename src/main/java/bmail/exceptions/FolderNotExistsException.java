/*
 * Missing-folder failure whose code names the operation and step where it arose: 1 to 3 message
 * deletion, 4 folder deletion, 5 rename, 6 and 7 folder listing, 8 to 10 POP3 header listing, 11
 * to 13 IMAP header listing, 14 and 15 message fetch.
 */
package bmail.exceptions;

public class FolderNotExistsException extends BMailException {


    // specified error codes in case of folder notexists exception

    public static final int MESSAGE_DELETION_FOLDER_OPEN = 1;
    public static final int MESSAGE_DELETION_MESSAGE_GET = 2;
    public static final int MESSAGE_DELETION_FOLDER_EXPUNGE = 3;
    public static final int FOLDER_DELETION_FOLDER_DELETE = 4;
    public static final int FOLDER_RENAME_FOLDER_RENAME = 5;
    public static final int FOLDER_LIST_GET_FOLDER_LIST = 6;
    public static final int FOLDER_LIST_NAMESPACE_LIST = 7;
    public static final int HEADERS_GET_POP3_FOLDER_OPEN = 8;
    public static final int HEADERS_GET_POP3_MESSAGE_GET = 9;
    /**
     * Each CHECK code is one above its plain counterpart: 10 after 9 here, and 13 after 12 for
     * IMAP.
     */
    public static final int HEADERS_GET_POP3_MESSAGE_GET_CHECK = 10;
    public static final int HEADERS_GET_IMAP_FOLDER_OPEN = 11;
    public static final int HEADERS_GET_IMAP_MESSAGE_GET = 12;
    public static final int HEADERS_GET_IMAP_MESSAGE_GET_CHECK = 13;
    public static final int MESSAGE_GET_FOLDER_OPEN = 14;
    public static final int MESSAGE_GET_MESSAGE_GET = 15;

    public FolderNotExistsException(String message, Exception cause, int type) {
        super(message,cause,type);
    }
}
