package bmail.classes;

/**
 * A part of a message that is not its text: the file name ("" when it has none) and the content
 * as the mail library gave it.
 */
public class Attachment {
    private String fileName;
    private Object content;

    public Attachment(String fileName,Object content){
        this.fileName = fileName;
        this.content = content;
    }

    public String getFileName(){
        return fileName;
    }

    public Object getContent(){
        return content;
    }
}
