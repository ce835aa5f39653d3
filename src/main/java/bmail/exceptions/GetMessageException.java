/*
 * Message fetch failure. Codes 0 to 11 come from dumping message content: I/O errors on plain
 * text, multipart, RFC 822 parts and file data, MIME type detection, and messaging errors on the
 * same parts and on attachment names and data. Codes 12 to 22 cover store, folder and message
 * access, an out-of-range id, reading header fields and closing the folder.
 */
package bmail.exceptions;

public class GetMessageException extends BMailException {

    // specified error codes in case of message get exception


    public static final int DUMPMESSAGE_IO_TEXTPLAIN = 0;
    public static final int DUMPMESSAGE_IO_MULTIPART_GET = 1;
    public static final int DUMPMESSAGE_IO_RFC822 = 2;
    public static final int DUMPMESSAGE_IO_FILEDATA = 3;
    public static final int DUMPMESSAGE_MIME_DETECTION = 4;
    public static final int DUMPMESSAGE_MESSAGING_ERROR_TEXTPLAIN = 5;
    public static final int DUMPMESSAGE_MESSAGING_ERROR_MULTPART_GET = 6;
    public static final int DUMPMESSAGE_MESSAGING_ERROR_MULTPART_COUNT = 7;
    public static final int DUMPMESSAGE_MESSAGING_ERROR_MULTPART_REDUMP = 8;
    public static final int DUMPMESSAGE_MESSAGING_ERROR_RCF822_REDUMP = 9;
    public static final int DUMPMESSAGE_MESSAGING_ERROR_FILE_NAME_GET = 10;
    public static final int DUMPMESSAGE_MESSAGING_ERROR_FILE_DATA_GET = 11;
    public static final int STORE_NOT_CONNECTED = 12;
    public static final int MESSAGING_ERROR_FOLDER_GET = 13;
    public static final int MESSAGING_ERROR_FOLDER_OPEN = 14;
    public static final int MESSAGING_ERROR_MESSAGE_GET = 15;
    public static final int MESSAGE_ID_OUTOFBOUND = 16;
    public static final int MESSAGE_SUBJECT_GET = 17;
    public static final int MESSAGE_DATE_GET = 18;
    public static final int MESSAGE_SENDER_GET = 19;
    public static final int MESSAGE_TARGET_GET = 20;
    public static final int MESSAGING_ERROR_FOLDER_CLOSE = 21;
    /**
     * The reply-to code comes last, after the folder close code, not beside the other header field
     * codes 17 to 20.
     */
    public static final int MESSAGE_REPLYTO_GET = 22;



    public GetMessageException(String message, Exception cause, int type) {
        super(message,cause,type);
    }


}
