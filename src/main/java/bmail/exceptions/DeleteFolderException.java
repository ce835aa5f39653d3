/*
 * Folder deletion failure with codes 1 to 4 in the same order and numbering as
 * CreateFolderException, so a bare number does not tell the two apart.
 */
package bmail.exceptions;

public class DeleteFolderException extends BMailException {

    // specified error codes in case of folder exception

    public static final int STORE_NOT_CONNECTED = 1;
    public static final int MESSAGING_ERROR_FOLDER_GET = 2;
    public static final int FOLDER_DELETION_NOT_SUCCEED = 3;
    public static final int MESSAGING_ERROR_FOLDER_DELETE = 4;
    


    public DeleteFolderException(String message, Exception cause, int type) {
        super(message,cause,type);
    }

   
}
