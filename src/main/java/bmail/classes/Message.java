/*
 * Groups a header, a text body and attachments into one message. The constructor stores the given
 * references as they are, and the getters hand back those same objects, including the attachments
 * array.
 */
package bmail.classes;

public class Message {
   
    private MessageHeader header;
    private String body; // the body of the message
    private Attachment[] attachments; // the files attached to the message

    public Message (MessageHeader header,String body,Attachment[]attachments){
        
        this.header = header;
        this.body = body;
        this.attachments = attachments;
    }
    
    
    public MessageHeader getMessageHeader(){
        return header;
        
    }
    
    public String getBody(){
        
        return this.body;
        
    }
    
    public Attachment[]getAttachments(){
        return attachments;
    }
}
