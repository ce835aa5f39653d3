/*
 * Holds the summary fields of one message in a mail folder. The two constructors differ only in
 * how the uid arrives: as a ready string, or as a long number stored as decimal text, so getUid
 * always returns a string. Only id can change after construction.
 */
package bmail.classes;

import java.util.Date;

public class MessageHeader {
    private String subject;
    private java.util.Date date;
    private String containingFolder;
    private String from;
    private int id; // this mustn't be unique, only into a folder
    /**
     * Text in both cases; the long-taking constructor converts its number.
     */
    private String uid;
    private String to;
    private String replyTo;
    private int size;

    /* this is needed for the POP3 */
    public MessageHeader(String subject,java.util.Date date,String from,String to,String replyTo,int id,String uid,String containingFolder,int size){
        this.subject = subject;
        this.date = date;
        this.from = from;
        this.id = id;
        this.containingFolder = containingFolder;
        this.uid = uid;
        this.to = to;
        this.size = size;
        this.replyTo = replyTo;
    }

    /* this is needed for the IMAP */
    public MessageHeader(String subject,java.util.Date date,String from,String to,String replyTo,int id,long uidNumber,String containingFolder,int size){
        this.subject = subject;
        this.date = date;
        this.from = from;
        this.id = id;
        this.containingFolder = containingFolder;
        // Example: a uidNumber of 4711 is stored as "4711".
        this.uid = Long.toString(uidNumber);
        this.to = to;
        this.size = size;
        this.replyTo = replyTo;
    }

      public String getSubject(){
        
        return subject;
    }
    
    public java.util.Date getDate(){
        return date;
    }
    
    public String getContainingFolder(){
        return containingFolder;
    }
    
    public String getFrom(){
        return from;
    }
    
    public int getId(){
        return id;
    }
    
    /**
     * This is the only setter, so id is the one field that may differ from its constructor value;
     * uid is not affected by it.
     */
    public void setId(int id){
        this.id = id;
    }

    public String getUid(){
        return uid;
    }

    public String getTo(){
        return to;
    }

   public String getReplyTo(){
        return replyTo;
    }

   public int getSize() {
        return size;
    }
}
