/*
 * Adds an int code, defined per subclass, and a wrapped exception read through getException. super
 * gets no cause, so getCause returns null.
 */
package bmail.exceptions;

public abstract class BMailException extends Exception{

    private int type;
    private Exception cause;

    public BMailException(String message,Exception cause,int type){
        super(message);
        this.cause = cause;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Exception getException(){
        return cause;
    }
}
