/*
 * Folder creation failure. Codes run 1 to 4, from an unconnected store through folder lookup to
 * the creation itself, and share their numbers with DeleteFolderException.
 */
package bmail.exceptions;

public class CreateFolderException extends BMailException {

    // specified error codes in case of folder exception

    public static final int STORE_NOT_CONNECTED = 1;
    public static final int MESSAGING_ERROR_FOLDER_GET = 2;
    public static final int FOLDER_CREATION_NOT_SUCCEED = 3;
    public static final int MESSAGING_ERROR_FOLDER_CREATE = 4;
    


    public CreateFolderException(String message, Exception cause, int type){
        super(message,cause,type);
    }

}
