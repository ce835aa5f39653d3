/*
 * Header listing failure with three ranges: 1 to 9 for POP3 steps, 10 to 18 for the same steps on
 * IMAP, and 19 to 25 for reading single header fields.
 */
package bmail.exceptions;

public class GetMsgHeadersException extends BMailException {

    // specified error codes in case of message headers get exception
    public static final int POP3_STORE_NOT_CONNECTED = 1;
    public static final int POP3_MESSAGING_ERROR_FOLDER_GET = 2;
    public static final int POP3_MESSAGING_ERROR_FOLDER_OPEN = 3;
    public static final int POP3_MESSAGING_ERROR_MESSAGE_GET = 4;
    public static final int POP3_MESSAGING_ERROR_MESSAGE_FETCH = 5;
    public static final int POP3_MESSAGING_ERROR_MESSAGE_UID_GET = 6;
    public static final int POP3_MESSAGING_ERROR_MESSAGE_GET_CHECK = 7;
    public static final int POP3_MESSAGING_ERROR_MESSAGE_FETCH_CHECK = 8;
    public static final int POP3_MESSAGING_ERROR_FOLDER_CLOSE = 9;
    /**
     * Each IMAP code equals its POP3 counterpart plus 9. For example, a POP3 folder open failure
     * is 3 and the IMAP one is 12.
     */
    public static final int IMAP_STORE_NOT_CONNECTED = 10;
    public static final int IMAP_MESSAGING_ERROR_FOLDER_GET = 11;
    public static final int IMAP_MESSAGING_ERROR_FOLDER_OPEN = 12;
    public static final int IMAP_MESSAGING_ERROR_MESSAGE_GET = 13;
    public static final int IMAP_MESSAGING_ERROR_MESSAGE_FETCH = 14;
    public static final int IMAP_MESSAGING_ERROR_MESSAGE_UID_GET = 15;
    public static final int IMAP_MESSAGING_ERROR_MESSAGE_GET_CHECK = 16;
    public static final int IMAP_MESSAGING_ERROR_MESSAGE_FETCH_CHECK = 17;
    public static final int IMAP_MESSAGING_ERROR_FOLDER_CLOSE = 18;
    /**
     * The DUMPHEADER codes split the uid read into 23 for POP3 and 24 for IMAP, while the other
     * field codes do not depend on protocol.
     */
    public static final int DUMPHEADER_SUBJECT_GET = 19;
    public static final int DUMPHEADER_DATE_GET = 20;
    public static final int DUMPHEADER_SENDER_GET = 21;
    public static final int DUMPHEADER_TARGET_GET = 22;
    public static final int DUMPHEADER_UID_GET_POP3 = 23;
    public static final int DUMPHEADER_UID_GET_IMAP = 24;
    public static final int DUMPHEADER_REPLYTO_GET = 25;




    public GetMsgHeadersException(String message, Exception cause, int type) {
        super(message,cause,type);
    }


 

}
