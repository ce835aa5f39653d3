/*
 * Folder rename failure. Codes 1 to 4 follow the numbering of the create and delete folder
 * exceptions, and 5 adds a failure while getting a folder reference.
 */
package bmail.exceptions;

public class RenameFolderException extends BMailException {

    // specified error codes in case of folder exception

    public static final int STORE_NOT_CONNECTED = 1;
    public static final int MESSAGING_ERROR_FOLDER_GET = 2;
    public static final int FOLDER_RENAME_NOT_SUCCEED = 3;
    public static final int MESSAGING_ERROR_FOLDER_RENAME = 4;
    public static final int MESSAGING_ERROR_FOLDER_REFERENCE_GET = 5;

    public RenameFolderException (String message, Exception cause, int type) {
        super(message,cause,type);
    }

   
}
