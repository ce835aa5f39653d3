/*
 * Sending failure. Codes 0 and 1 reject an address, the first for being too short. Codes 2 to 8
 * are messaging errors while setting sender, reply-to, recipients, copy, subject, date and text.
 * Codes 9 to 14 are the matching illegal-write errors, each seven above, with no counterpart for
 * text. Codes 15 to 19 cover a missing subject, text or recipients, unsupported reply-to and a bad
 * recipient address.
 */
package bmail.exceptions;

public class SendMessageException extends BMailException {

    // specified error codes in case of message sending exception


    public static final int ADDRESS_NOT_APPROPRIATE_TOO_SHORT = 0;
    public static final int ADDRESS_NOT_APPROPRIATE = 1;

    public static final int MESSAGING_ERROR_SET_FROM = 2;
    public static final int MESSAGING_ERROR_SET_REPLYTO = 3;
    public static final int MESSAGING_ERROR_SET_RECIPIENTS = 4;
    public static final int MESSAGING_ERROR_SET_COPY = 5;
    public static final int MESSAGING_ERROR_SET_SUBJECT = 6;
    public static final int MESSAGING_ERROR_SET_DATE = 7;
    public static final int MESSAGING_ERROR_SET_TEXT = 8;
    public static final int ILLEGALWRITE_SET_FROM = 9;
    public static final int ILLEGALWRITE_SET_REPLYTO = 10;
    public static final int ILLEGALWRITE_SET_RECIPIENTS = 11;
    public static final int ILLEGALWRITE_SET_COPY = 12;
    public static final int ILLEGALWRITE_SET_SUBJECT = 13;
    public static final int ILLEGALWRITE_SET_DATE = 14;
    public static final int NO_SUBJECT_SET = 15;
    public static final int NO_TEXT_SET = 16;
    public static final int METHOD_NOT_SUPPORTED_SET_REPLYTO = 17;
    public static final int NO_RECIPIENTS_SET = 18;
    public static final int RECEPIENT_ADDRESS_NOT_APPROPRIATE = 19;

    public SendMessageException(String message, Exception cause, int type){
        super(message,cause,type);
    }

}
