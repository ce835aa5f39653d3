/*
 * Connection failure whose type is one of the codes 0 to 4 below, from a thread error to a connect
 * attempt while already connected.
 */
package bmail.exceptions;

public class ConnectionException extends BMailException {

    public static final int THREAD_ERROR = 0;
    public static final int NO_SUCH_PROVIDER = 1;
    public static final int LOGIN_FAILED = 2;
    public static final int CONNECT_FAILED = 3;
    public static final int CONNECT_FAILED_ALREADY_CONNECTED = 4;

    public ConnectionException(String message,Exception cause,int type){
        super(message,cause,type);
    }
}
